/*
 * Draws one textured quad whose vertex buffer spans -16 to 16 on both axes, at the point held in
 * position. The shader handles and matrices it uses come from the GameSurfaceRenderer passed to
 * draw. The constructor builds the buffers and loads the texture, refreshTexture reloads it, and
 * draw uploads the vertex attributes, the matrix, the texture and alpha, then issues one indexed
 * draw.
 */
package com.talvanor.knockdowntwo.component.playcomponent;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.talvanor.knockdowntwo.GameSurfaceRenderer;
import com.talvanor.knockdowntwo.utils.OpenGLUtils;
import com.talvanor.knockdowntwo.utils.TextureLoader;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class BallInHand {

	private static final String TAG = BallInHand.class.getSimpleName();

	public PointF position;

	private int texture = -1;
	private float alpha = 1f;

	/**
	 * These buffers are static, so each new BallInHand replaces them and every instance draws with
	 * the ones built last.
	 */
	private static FloatBuffer vertexBuffer; // plane
	private static ShortBuffer drawListBuffer;

	public BallInHand(PointF position) {

		this.position = position;

		vertexBuffer = OpenGLUtils.createVertexBuffer(-16f, -16f, 16f, 16f);
		drawListBuffer = OpenGLUtils.createDrawListBuffer();
		loadTexture();
	}

	private void loadTexture() {

		texture = TextureLoader.loadTextureFromAsset("img/play_screen/ball_in_hand.png");
	}

	public void refreshTexture() {

		loadTexture();
	}

	public void setPosition(PointF np) {

		position = np;
	}

	public void draw(GameSurfaceRenderer glr) {

		vertexBuffer.position(0);
		// The stride is 20 bytes because each vertex holds 3 position floats and then 2
		// texture-coordinate floats; position(3) makes the second pointer start at the first
		// texture coordinate.
		GLES20.glVertexAttribPointer(glr.iPosition, 3, GLES20.GL_FLOAT, false, 4 * (3 + 2), vertexBuffer);
		vertexBuffer.position(3);
		GLES20.glVertexAttribPointer(glr.iTexCoords, 2, GLES20.GL_FLOAT, false, 4 * (3 + 2), vertexBuffer);

		Matrix.setIdentityM(glr.m_fIdentity, 0);
		Matrix.translateM(glr.m_fIdentity, 0, position.x, position.y, 1f);

		// The product is view times model, then projection times that, so glr.m_fVPMatrix ends up
		// holding P*V*M.
		Matrix.multiplyMM(glr.m_fVPMatrix, 0, glr.m_fViewMatrix, 0, glr.m_fIdentity, 0);
		Matrix.multiplyMM(glr.m_fVPMatrix, 0, glr.m_fProjMatrix, 0, glr.m_fVPMatrix, 0);

		GLES20.glUniformMatrix4fv(glr.iVPMatrix, 1, false, glr.m_fVPMatrix, 0);

		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
		GLES20.glUniform1i(glr.iTexLoc, 0);

		GLES20.glUniform1f(glr.iAlpha, alpha);

		// Six unsigned-short indices drawn as GL_TRIANGLES make two triangles for the quad.
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, drawListBuffer);
	}

	public void destroy() {
	}
}
