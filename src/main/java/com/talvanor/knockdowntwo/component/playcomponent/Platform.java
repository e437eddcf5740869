/*
 * Builds one level platform from PlatformData. The size type picks a quad, an image and two box
 * fixtures, and the boxes are created on a single Box2D body along with the trees listed in the
 * data. Static platforms stay where the data places them. For a dynamic platform, update flips a
 * kinematic body's velocity between moveData.from and moveData.to, and copyBodyState saves the
 * body's position. updateGraphics then uses the saved and current positions to set where draw
 * places the image, and it does nothing until copyBodyState has run once. draw renders the
 * platform first and then each of its trees.
 */
package com.talvanor.knockdowntwo.component.playcomponent;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import com.talvanor.knockdowntwo.GameSurfaceRenderer;
import com.talvanor.knockdowntwo.data.PlatformData;
import com.talvanor.knockdowntwo.screen.PlayScreen;
import com.talvanor.knockdowntwo.utils.OpenGLUtils;
import com.talvanor.knockdowntwo.utils.TextureLoader;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;

import org.jbox2d.collision.shapes.PolygonShape;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.BodyType;
import org.jbox2d.dynamics.FixtureDef;
import org.jbox2d.dynamics.World;

/**
 * A platform with a two-box physics body and attached trees. A dynamic platform is kinematic and
 * shuttles between moveData.from and moveData.to.
 */
public class Platform {

    private static final String TAG = "Platform";

    /**
     * Which endpoint the moving body is heading for: forward goes toward moveData.to and backward
     * goes toward moveData.from.
     */
    private static final int DIR_FORWARD = 0;
    private static final int DIR_BACKWARD = 1;

    /**
     * Where draw places the image, in game units. It starts at the data's x and y, and for a
     * dynamic platform updateGraphics replaces it with the body's extrapolated position.
     */
    private PointF position;
    private FloatBuffer vertexBuffer;
    private ShortBuffer drawListBuffer;
    private int texture = -1;

    private float alpha = 1.0f;
    private String texturePath;

    private ArrayList<Tree> trees = new ArrayList<Tree>();

    /**
     * Kept so that bodyType and moveData can be read on every update and move.
     */
    private PlatformData data;
    private Body body;

    /**
     * The body's position in physics units as saved by copyBodyState; it is null until that first
     * runs.
     */
    private Vec2 bodyPreviousPosition;

    private int moveDirection = DIR_FORWARD;

    /**
     * Distance from moveData.from to moveData.to in game units. It is set once for dynamic
     * platforms and stays 0 for static ones.
     */
    private float moveLength = 0;

    public Platform(PlatformData lData, World box2Dworld) {
        position = new PointF(lData.x, lData.y);
        data = lData;

        PointF firstB2ShapePosition = new PointF();
        PointF firstB2ShapeDimention = new PointF();
        PointF secondB2ShapePosition = new PointF();
        PointF secondB2ShapeDimention = new PointF();

        // Only the five size types are handled. Any other value leaves vertexBuffer and texturePath
        // null and both boxes at zero size.
        switch (data.sizeType) {
            case PlatformData.SIZE_TYPE_SMALL:
                // Small to large use quads centred on the origin, so their box offsets are near 0.
                // Xlarge and xxlarge start at 0,0, so the boxes are shifted by about half their width
                // (209 ≈ 414/2, 257 ≈ 510/2).
                vertexBuffer = OpenGLUtils.createVertexBuffer(-32, -64.0f, 32, 64.0f);
                texturePath = "img/play_screen/platform_small.png";

                firstB2ShapePosition.set(0, -18);
                firstB2ShapeDimention.set(116, 22);
                secondB2ShapePosition.set(-1, 12);
                secondB2ShapeDimention.set(102, 38);
                break;
            case PlatformData.SIZE_TYPE_MEDIUM:
                vertexBuffer = OpenGLUtils.createVertexBuffer(-32, -128.0f, 32, 128.0f);
                texturePath = "img/play_screen/platform_medium.png";

                firstB2ShapePosition.set(1, -21);
                firstB2ShapeDimention.set(192, 16);
                secondB2ShapePosition.set(1, 8);
                secondB2ShapeDimention.set(182, 44);
                break;
            case PlatformData.SIZE_TYPE_LARGE:
                vertexBuffer = OpenGLUtils.createVertexBuffer(-32, -256.0f, 32, 256.0f);
                texturePath = "img/play_screen/platform_large.png";

                firstB2ShapePosition.set(-2, -20);
                firstB2ShapeDimention.set(310, 20);
                secondB2ShapePosition.set(-3, 11);
                secondB2ShapeDimention.set(302, 40);
                break;
            case PlatformData.SIZE_TYPE_XLARGE:
                vertexBuffer = OpenGLUtils.createVertexBuffer(0, 0, 64.0f, 512.0f);
                texturePath = "img/play_screen/platform_xlarge.png";

                firstB2ShapePosition.set(209, 11);
                firstB2ShapeDimention.set(414, 20);
                secondB2ShapePosition.set(208, 42);
                secondB2ShapeDimention.set(402, 40);
                break;
            case PlatformData.SIZE_TYPE_XXLARGE:
                vertexBuffer = OpenGLUtils.createVertexBuffer(0, 0, 64.0f, 512.0f);
                texturePath = "img/play_screen/platform_xxlarge.png";

                firstB2ShapePosition.set(257, 11);
                firstB2ShapeDimention.set(510, 20);
                secondB2ShapePosition.set(257, 42);
                secondB2ShapeDimention.set(502, 40);
                break;
        }

        // The same index buffer serves every size type; only the vertex buffer and image differ.
        drawListBuffer = OpenGLUtils.createDrawListBuffer();

        loadTexture();

        BodyDef bd = new BodyDef();

        // A dynamic platform is kinematic and moves between moveData.from and moveData.to.
        if (data.bodyType == PlatformData.BODY_TYPE_DYNAMIC) {
            bd.type = BodyType.KINEMATIC;
            bd.position.set(lData.moveData.from.x / PlayScreen.WORLD_SCALE, lData.moveData.from.y / PlayScreen.WORLD_SCALE);
        } else {
            bd.position.set(position.x / PlayScreen.WORLD_SCALE, position.y / PlayScreen.WORLD_SCALE);
        }

        body = box2Dworld.createBody(bd);

        PolygonShape ps = new PolygonShape();
        // setAsBox takes half extents and a centre relative to the body, all in physics units. For
        // example, the small type's first box is 116 by 22 at (0, -18), so it becomes half extents
        // of 58 and 11 at that offset, each divided by WORLD_SCALE.
        ps.setAsBox(
                (firstB2ShapeDimention.x / 2f) / PlayScreen.WORLD_SCALE, (firstB2ShapeDimention.y / 2f) / PlayScreen.WORLD_SCALE,
                new Vec2(firstB2ShapePosition.x / PlayScreen.WORLD_SCALE, firstB2ShapePosition.y / PlayScreen.WORLD_SCALE), 0
        );

        FixtureDef fd = new FixtureDef();
        fd.shape = ps;
        fd.friction = 1f;
        fd.restitution = 0.3f;

        body.createFixture(fd);

        ps = new PolygonShape();
        ps.setAsBox(
                (secondB2ShapeDimention.x / 2f) / PlayScreen.WORLD_SCALE, (secondB2ShapeDimention.y / 2f) / PlayScreen.WORLD_SCALE,
                new Vec2(secondB2ShapePosition.x / PlayScreen.WORLD_SCALE, secondB2ShapePosition.y / PlayScreen.WORLD_SCALE), 0
        );

        // The same FixtureDef is reused, so the second box keeps friction 1 and restitution 0.3.
        fd.shape = ps;
        body.createFixture(fd);

        B2BodyUserData b2BodyUserData = new B2BodyUserData(B2BodyUserData.BODY_TYPE_PLATFORM);
        body.setUserData(b2BodyUserData);

        // Each tree is given this platform's body and the platform itself.
        for (int i = 0; i < data.trees.size(); i++) {
            Tree tree = new Tree(data.trees.get(i), body, this);
            trees.add(tree);
        }

        if (data.bodyType == PlatformData.BODY_TYPE_DYNAMIC) {

            // moveLength is the straight-line distance between the endpoints. From (100, 200) to
            // (400, 600) gives dp (300, 400) and a length of 500.
            PointF dp = new PointF(data.moveData.to.x - data.moveData.from.x,
                    data.moveData.to.y - data.moveData.from.y);
            moveLength = dp.length();

            Log.d(TAG, "moveLength : " + moveLength);

            // The body starts at moveData.from and moveDirection starts as forward, so the first
            // velocity points toward moveData.to.
            moveTo(data.moveData.to);
        }
    }

    private void loadTexture() {

        texture = TextureLoader.loadTextureFromAsset(texturePath);
    }

    /**
     * Reloads this platform's image and then the image of every tree.
     */
    public void refreshTexture() {
        loadTexture();

        for (int i = 0; i < trees.size(); i++) {
            trees.get(i).refreshTexture();
        }
    }

    /**
     * Returns the drawn position. For a dynamic platform this is the value updateGraphics last
     * set, not the body's own position.
     */
    public float getX() {
        return position.x;
    }

    public float getY() {
        return position.y;
    }

    /**
     * updateGraphics measures motion from this copy, so it has to be taken while the body is still
     * at its earlier position. clone stores a separate Vec2 so the saved value does not follow the
     * body.
     */
    public void copyBodyState() {
        if (data.bodyType == PlatformData.BODY_TYPE_DYNAMIC) {
            bodyPreviousPosition = body.getPosition().clone();
        }
    }

    public void update(float deltaTime) {

        if (data.bodyType == PlatformData.BODY_TYPE_DYNAMIC) {
            // Body positions are multiplied by WORLD_SCALE to get game units before they are
            // compared with the endpoints.
            Vec2 bodyPosition = body.getPosition();

            if (moveDirection == DIR_FORWARD) {
                PointF dp = new PointF(
                        bodyPosition.x*PlayScreen.WORLD_SCALE - data.moveData.from.x,
                        bodyPosition.y*PlayScreen.WORLD_SCALE - data.moveData.from.y
                );

                Log.d(TAG, "DIR_FORWARD dp.length() : " + dp.length());

                // A distance from the start that reaches moveLength means the body is at or past
                // moveData.to. With a length of 500, a body 503 units from the start turns back.
                // The check runs after the body has moved, so the body can pass the end by up to
                // one step's travel.
                if (dp.length() >= moveLength) {
                    moveDirection = DIR_BACKWARD;
                    moveTo(data.moveData.from);
                }
            } else { // DIR_BACKWARD
                PointF dp = new PointF(
                        bodyPosition.x*PlayScreen.WORLD_SCALE - data.moveData.to.x,
                        bodyPosition.y*PlayScreen.WORLD_SCALE - data.moveData.to.y
                );

                Log.d(TAG, "DIR_BACKWARD dp.length() : " + dp.length());

                // Here the distance is measured from moveData.to, so reaching moveLength means the
                // body is back at or past moveData.from.
                if (dp.length() >= moveLength) {
                    moveDirection = DIR_FORWARD;
                    moveTo(data.moveData.to);
                }
            }
        }
    }

    public void updateGraphics(float alpha) {
        if (data.bodyType == PlatformData.BODY_TYPE_DYNAMIC) {
            if (bodyPreviousPosition != null) {
                PointF bodyPosition = new PointF(body.getPosition().x*PlayScreen.WORLD_SCALE, body.getPosition().y*PlayScreen.WORLD_SCALE);
                PointF bodyPreviousPositionInWScale = new PointF(
                        bodyPreviousPosition.x*PlayScreen.WORLD_SCALE,
                        bodyPreviousPosition.y*PlayScreen.WORLD_SCALE
                );

                // Extrapolates ahead of the current position by alpha times the last step's
                // motion. A previous x of 100, a current x of 110 and an alpha of 0.5 give 115,
                // which is beyond the current position rather than between the two.
                this.position.x = bodyPosition.x + ((bodyPosition.x - bodyPreviousPositionInWScale.x) * alpha);
                this.position.y = bodyPosition.y + ((bodyPosition.y - bodyPreviousPositionInWScale.y) * alpha);
            }
        }
    }

    /**
     * Sets a velocity of moveData.speed toward the target, aimed from where the body is now. For
     * example, dp (300, 400) has length 500, so a speed of 100 gives (60, 80) in game units, and
     * each part is then divided by WORLD_SCALE for the body.
     */
    private void moveTo(PointF to) {

        PointF dp = new PointF(
                to.x - body.getPosition().x*PlayScreen.WORLD_SCALE,
                to.y - body.getPosition().y*PlayScreen.WORLD_SCALE
        );

        PointF pv = new PointF(
                (dp.x / dp.length()) * data.moveData.speed,
                (dp.y / dp.length()) * data.moveData.speed
        );

        Log.d(TAG, "pv.x : " + pv.x + ", pv.y : " + pv.y);

        Vec2 v = new Vec2(pv.x/PlayScreen.WORLD_SCALE, pv.y/PlayScreen.WORLD_SCALE);

        body.setLinearVelocity(v);
    }

    public void draw(GameSurfaceRenderer renderer) {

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
        // For a dynamic platform this uses the position set by updateGraphics, so the image moves
        // only as often as updateGraphics runs.
        Matrix.translateM(
                renderer.m_fIdentity, 0,
                PlayScreen.poRegPoint.x + position.x * PlayScreen.poScale,
                PlayScreen.poRegPoint.y + position.y * PlayScreen.poScale,
                1.0f
        );

        Matrix.multiplyMM(renderer.m_fVPMatrix, 0,
                renderer.m_fViewMatrix, 0, renderer.m_fIdentity, 0);
        Matrix.multiplyMM(renderer.m_fVPMatrix, 0,
                renderer.m_fProjMatrix, 0, renderer.m_fVPMatrix, 0
        );
        Matrix.scaleM(
                renderer.m_fVPMatrix, 0,
                PlayScreen.poScale, PlayScreen.poScale, 0f
        );

        GLES20.glUniformMatrix4fv(renderer.iVPMatrix, 1, false, renderer.m_fVPMatrix, 0);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(renderer.iTexLoc, 0);

        GLES20.glUniform1f(renderer.iAlpha, alpha);

        GLES20.glDrawElements(
                GLES20.GL_TRIANGLES, 2 * 3,
                GLES20.GL_UNSIGNED_SHORT, drawListBuffer
        );

        // Trees are drawn after the platform's quad, using the same renderer state.
        for (int i =0; i < trees.size(); i++) {
            trees.get(i).draw(renderer);
        }
    }

    /**
     * Destroying the body in Box2D also removes both of its fixtures; the textures are left
     * loaded.
     */
    public void destroy(World box2Dworld) {
        box2Dworld.destroyBody(body);
    }
}
