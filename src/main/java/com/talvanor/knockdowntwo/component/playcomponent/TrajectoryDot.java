/*
 * Draws one textured square dot in play-field coordinates. The constructor builds the quad, the
 * index buffer and the texture, and draw binds them to the renderer's shader inputs. Position and
 * size follow PlayScreen's shared registration point and scale, so every dot moves with them.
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

public class TrajectoryDot {
	// Tag for logging
	private static final String TAG = "TrajectoryDot";
	private FloatBuffer vertexBuffer;
    private ShortBuffer drawListBuffer;
    private int texture = -1;
	// Position
	public float x, y;
	// Texture's alpha value
	public float alpha = 1f;
	/**
	 * Multiplies PlayScreen.poScale in draw. For example, poScale 0.5 and scale 2 give a factor of
	 * 1, which leaves the -4..4 quad 8 units wide.
	 */
	public float scale = 1f;
	
	/**
	 * @Description Constructor
	 */
	public TrajectoryDot(float x, float y, float scale) {
		this.x = x;
		this.y = y;
		this.scale = scale;
	    // Init vertex's buffer
		vertexBuffer = OpenGLUtils.createVertexBuffer(-4f, -4f, 4f, 4f);
	    // Init draw list's buffer
        drawListBuffer = OpenGLUtils.createDrawListBuffer();
        // Load texture
        loadTexture();
	}
	
	/**
	 * @Description Load texture
	 */
	private void loadTexture() {
		// Load texture to memory
        this.texture = TextureLoader.loadTextureFromAsset("img/play_screen/trajectory_dot.png");
	}
	
	/**
	 * @Description Refresh texture when OpenGL context has recently recreated
	 */
	public void refreshTexture() {
		this.loadTexture();
	}
	
	/**
	 * @Description Draw own graphic
	 * @param renderer Game's renderer
	 */
	public void draw(GameSurfaceRenderer renderer) {
		((Buffer) vertexBuffer).position(0);
	    // Each vertex holds 5 floats (3 position, 2 texture coordinates), so the stride is 5 * 32
	    // / 8 = 20 bytes. Offset 3 below skips to the texture coordinates.
	    GLES20.glVertexAttribPointer(renderer.iPosition, 3, GLES20.GL_FLOAT, false, 5 * Float.SIZE/8, vertexBuffer);
	    // For texture
	    ((Buffer) vertexBuffer).position(3);
	    GLES20.glVertexAttribPointer(renderer.iTexCoords, 2, GLES20.GL_FLOAT, false, 5 * Float.SIZE/8, vertexBuffer);
	    // Configure matrix
	    Matrix.setIdentityM(renderer.m_fIdentity, 0);
	    // Maps play-field units to the screen. For example, poRegPoint.x 100, x 40 and poScale 0.5
	    // give 120.
	    Matrix.translateM(renderer.m_fIdentity, 0, PlayScreen.poRegPoint.x + this.x * PlayScreen.poScale, PlayScreen.poRegPoint.y + this.y * PlayScreen.poScale, 1.0f);
	    Matrix.multiplyMM(renderer.m_fVPMatrix, 0, renderer.m_fViewMatrix, 0, renderer.m_fIdentity, 0);
	    Matrix.multiplyMM(renderer.m_fVPMatrix, 0, renderer.m_fProjMatrix, 0, renderer.m_fVPMatrix, 0);
	    // scaleM right-multiplies, so the scale acts before the translation and the dot grows
	    // around its own center.
	    Matrix.scaleM(renderer.m_fVPMatrix, 0, PlayScreen.poScale * this.scale, PlayScreen.poScale * this.scale, 0);
	    GLES20.glUniformMatrix4fv(renderer.iVPMatrix, 1, false, renderer.m_fVPMatrix, 0);
	    // For texture
	    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
	    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
	    GLES20.glUniform1i(renderer.iTexLoc, 0);
	    // For texture's alpha
	    GLES20.glUniform1f(renderer.iAlpha, alpha);
	    // Draw
	    GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, drawListBuffer);
	}

	public static void destroy() {
	}

}
