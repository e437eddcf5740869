/*
 * Builds the strip of ground under the play area: a Box2D body for collisions and a texture drawn
 * as a row of tiles, each offset 1024 units from the last. The constructor works out the tile
 * count from the area's size, creates the quad buffers, loads the texture and then creates the
 * body. draw only reads the stored buffers, texture and tile count, together with PlayScreen's
 * shared offset and scale. destroy removes the body from the world passed to it.
 */
package com.talvanor.knockdowntwo.component.playcomponent;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.talvanor.knockdowntwo.GameSurfaceRenderer;
import com.talvanor.knockdowntwo.screen.PlayScreen;
import com.talvanor.knockdowntwo.utils.OpenGLUtils;
import com.talvanor.knockdowntwo.utils.TextureLoader;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import org.jbox2d.collision.shapes.PolygonShape;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.FixtureDef;
import org.jbox2d.dynamics.World;

public class Ground {

    private static final String TAG = "Ground";

    /**
     * Also places the body: its x plus half the area width is the body's centre, and its y is the
     * body's height.
     */
    private PointF position;
    private FloatBuffer vertexBuffer;
    private ShortBuffer drawListBuffer;
    /**
     * -1 until loadTexture stores a handle.
     */
    private int texture = -1;

    private float alpha = 1.0f;

    private int graphicWidth = 0;
    /**
     * Number of tiles drawn side by side, which is graphicWidth / 1024, so 1, 2, 4 and so on.
     */
    private int repitition = 1;
    private Body b2Body;

    public Ground(World box2Dworld, PointF position, PointF areaSize) {
        this.position = position;

        // GAME_AREA_RATIO is 5:3. An area wider than 5:3 sizes the graphic by its width,
        // otherwise by its height times 5/3. For example, 1920x1080 gives 2048 and 1280x960 gives
        // 1600, rounded up to 2048.
        if (areaSize.x / areaSize.y > GameSurfaceRenderer.GAME_AREA_RATIO) {
            graphicWidth = getPowerOfTwo(areaSize.x);
        } else {
            graphicWidth = getPowerOfTwo(areaSize.y * GameSurfaceRenderer.GAME_AREA_RATIO);
        }

        // graphicWidth is a power of two of at least 1024, so this divides evenly: 2048 gives two
        // tiles and 4096 gives four.
        repitition = graphicWidth / 1024;

        vertexBuffer = OpenGLUtils.createVertexBuffer(-64, 0.0f, 64, 1024.0f);
        drawListBuffer = OpenGLUtils.createDrawListBuffer();

        loadTexture();

        BodyDef bd = new BodyDef();

        // The body sits at the horizontal centre of the area, converted to physics units by
        // dividing by WORLD_SCALE.
        bd.position.set((position.x + (areaSize.x / 2f)) / PlayScreen.WORLD_SCALE, position.y / PlayScreen.WORLD_SCALE);
        b2Body = box2Dworld.createBody(bd);

        PolygonShape ps = new PolygonShape();
        // setAsBox takes half sizes. The box is 200 units wider than the area, so it reaches 100
        // past each side, and its half-height of 0.1 is already in physics units.
        ps.setAsBox(((areaSize.x + 200f) / 2f) / PlayScreen.WORLD_SCALE, 0.1f);

        FixtureDef fd = new FixtureDef();
        fd.shape = ps;
        fd.restitution = 0.3f;
        fd.friction = 1f;

        b2Body.createFixture(fd);

        B2BodyUserData b2BodyUserData = new B2BodyUserData(B2BodyUserData.BODY_TYPE_GROUND);
        b2Body.setUserData(b2BodyUserData);
    }

    private void loadTexture() {
        texture = TextureLoader.loadTextureFromAsset("img/play_screen/play_ground.png");
    }

    public void refreshTexture() {
        loadTexture();
    }

    /**
     * Returns the smallest of 1024, 2048, 4096 and so on that is not below number, so anything up
     * to 1024, including zero or a negative value, gives 1024.
     */
    private int getPowerOfTwo(float number) {
        int result = 1024;
        while (result < number) {
            result *= 2;
        }
        return result;
    }

    public void draw(GameSurfaceRenderer renderer) {

        // Alpha and texture are the same for every tile, so they are set once before the loop.
        GLES20.glUniform1f(renderer.iAlpha, alpha);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);

        GLES20.glUniform1i(renderer.iTexLoc, 0);

        for (int i = 0; i < repitition; i++) {
            ((Buffer) vertexBuffer).position(0);
            GLES20.glVertexAttribPointer(
                    renderer.iPosition, 3,
                    GLES20.GL_FLOAT, false, 5 * 4, vertexBuffer
            );
            ((Buffer) vertexBuffer).position(3);
            GLES20.glVertexAttribPointer(
                    renderer.iTexCoords, 2,
                    GLES20.GL_FLOAT, false, 5 * 4, vertexBuffer
            );

            Matrix.setIdentityM(renderer.m_fIdentity, 0);
            // Each tile is shifted along x by 1024 units times its index, and the row is offset 26
            // units from position.y, with both offsets multiplied by poScale.
            Matrix.translateM(
                    renderer.m_fIdentity, 0,
                    PlayScreen.poRegPoint.x + (position.x + i * 1024) * PlayScreen.poScale,
                    PlayScreen.poRegPoint.y + (position.y + 26f) * PlayScreen.poScale,
                    1.0f
            );

            Matrix.rotateM(renderer.m_fIdentity, 0, 0, 0.0f, 0.0f, 1.0f);

            // The result is projection × view × model. The scale is post-multiplied, so it applies
            // to the vertices before the translation, and z is flattened to 0.
            Matrix.multiplyMM(renderer.m_fVPMatrix, 0,
                    renderer.m_fViewMatrix, 0, renderer.m_fIdentity, 0);
            Matrix.multiplyMM(renderer.m_fVPMatrix, 0,
                    renderer.m_fProjMatrix, 0, renderer.m_fVPMatrix, 0
            );
            Matrix.scaleM(
                    renderer.m_fVPMatrix, 0,
                    PlayScreen.poScale, PlayScreen.poScale, 0f
            );

            GLES20.glUniformMatrix4fv(
                    renderer.iVPMatrix, 1,
                    false,
                    renderer.m_fVPMatrix, 0
            );

            // Six indices, making two triangles, draw one tile's quad.
            GLES20.glDrawElements(
                    GLES20.GL_TRIANGLES, 2 * 3,
                    GLES20.GL_UNSIGNED_SHORT, drawListBuffer
            );

        }

    }

    /**
     * Only the physics body is released here; the texture handle is left as it is.
     */
    public void destroy(World box2Dworld) {
        box2Dworld.destroyBody(b2Body);
    }

}
