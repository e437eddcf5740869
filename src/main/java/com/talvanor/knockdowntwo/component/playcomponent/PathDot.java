/*
 * Draws one dot of a path as a textured, partly see-through quad at x, y in play coordinates,
 * choosing the small or large image when it is constructed. It has no physics body. The public x,
 * y and alpha are read on every draw, so a caller can move or fade a dot by setting them.
 * refreshTexture loads the same image path again.
 */
package com.talvanor.knockdowntwo.component.playcomponent;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.talvanor.knockdowntwo.GameSurfaceRenderer;
import com.talvanor.knockdowntwo.screen.PlayScreen;
import com.talvanor.knockdowntwo.utils.OpenGLUtils;
import com.talvanor.knockdowntwo.utils.TextureLoader;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class PathDot {

    private static final String TAG = "PathDot";

    public float x;
    public float y;

    private FloatBuffer vertexBuffer;
    private ShortBuffer drawListBuffer;
    private int texture = -1;

    public String texturePath;
    /**
     * Defaults to 0.7, so dots draw partly see-through. draw sends it to the shader's alpha
     * uniform.
     */
    public float alpha = 0.7f;

    public boolean isLarge = false;

    public PathDot(float x, float y, boolean isLarge) {
        this.x = x;
        this.y = y;
        this.isLarge = isLarge;

        texturePath = isLarge ?
                "img/play_screen/large_dot.png" : "img/play_screen/small_dot.png";

        // Both sizes get the same quad, centred on the dot's point, so any difference between them
        // comes from the image alone.
        vertexBuffer = OpenGLUtils.createVertexBuffer(-4, -4.0f, 4, 4.0f);
        drawListBuffer = OpenGLUtils.createDrawListBuffer();

        loadTexture();
    }

    private void loadTexture() {
        // Reads texturePath, so that field must be set before this runs, as the constructor does.
        texture = TextureLoader.loadTextureFromAsset(texturePath);
    }

    public void refreshTexture() {
        loadTexture();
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
        // Only the offset is multiplied by poScale here. The later scaleM scales the quad's own
        // vertices, so the dot's size also follows poScale.
        Matrix.translateM(
                renderer.m_fIdentity, 0,
                PlayScreen.poRegPoint.x + x * PlayScreen.poScale,
                PlayScreen.poRegPoint.y + y * PlayScreen.poScale,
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

        // The renderer's matrices are shared scratch arrays that every draw call overwrites, so
        // this result must be uploaded before anything else draws.
        GLES20.glUniformMatrix4fv(renderer.iVPMatrix, 1, false, renderer.m_fVPMatrix, 0);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(renderer.iTexLoc, 0);

        GLES20.glUniform1f(renderer.iAlpha, alpha);

        GLES20.glDrawElements(
                GLES20.GL_TRIANGLES, 2 * 3,
                GLES20.GL_UNSIGNED_SHORT, drawListBuffer
        );

    }

    public static void destroy() {

    }

}
