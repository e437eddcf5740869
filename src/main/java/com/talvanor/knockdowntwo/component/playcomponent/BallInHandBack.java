/*
 * Draws a background strip that can be stretched sideways, built from three textured pieces: a
 * left cap, a middle piece and a right cap. Only the middle piece depends on width; its vertex
 * buffer is rebuilt whenever an accepted width arrives, while both caps share one fixed buffer.
 * draw runs the three pieces in order through the same index buffer, giving each its own x
 * translation and texture.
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

public class BallInHandBack {

	private static final String TAG = BallInHandBack.class.getSimpleName();
	private static final float SIDE_GRAPHIC_WIDTH = 11f;
	/**
	 * MIN_WIDTH is 11*2+20 = 42. Widths at or below it are ignored, so the middle piece is always
	 * more than 20 wide.
	 */
	private static final float MIN_WIDTH = (SIDE_GRAPHIC_WIDTH * 2) + 20f;

	private int leftTexture = -1;
	private int middleTexture = -1;
	private int rightTexture = -1;
	private float alpha = 1f;
	private float width = MIN_WIDTH;

	private FloatBuffer sideVertexBuffer;
	private FloatBuffer middleVertexBuffer;
	private ShortBuffer drawListBuffer;

	public PointF position;

	public BallInHandBack(PointF position, float width) {

		this.position = position;

		// The comparison is strict, so a width of exactly 42 keeps the default of 42, and smaller
		// values are dropped without any error.
		if (width > MIN_WIDTH)
			this.width = width;

		createMiddleVertex();

		sideVertexBuffer = OpenGLUtils.createVertexBuffer(-12f, 0f, 52f, 16f);
		drawListBuffer = OpenGLUtils.createDrawListBuffer();
		loadTexture();
	}

	private void loadTexture() {

		leftTexture = TextureLoader.loadTextureFromAsset("img/play_screen/ball_in_hand_back_left.png");
		middleTexture = TextureLoader.loadTextureFromAsset("img/play_screen/ball_in_hand_back_middle.png");
		rightTexture = TextureLoader.loadTextureFromAsset("img/play_screen/ball_in_hand_back_right.png");
	}

	public void refreshTexture() {

		loadTexture();
	}

	public void setWidth(float nw) {

		// Follows the same rule as the constructor: an ignored value leaves both width and the old
		// middle buffer unchanged.
		if (nw > MIN_WIDTH) {
			width = nw;
			createMiddleVertex();
		}
	}

	public void setPosition(PointF np) {

		position = np;
	}

	private void createMiddleVertex() {

		// The middle piece fills the space between the two 11-wide caps; for example, a width of
		// 126 gives 126 - 22 = 104.
		float middleItemWidth = width - (SIDE_GRAPHIC_WIDTH * 2);
		middleVertexBuffer = OpenGLUtils.createVertexBuffer(-12f, 0f, 52f, middleItemWidth);
	}

	public void draw(GameSurfaceRenderer glr) {

		// Alpha is set once, before the loop, and applies to all three draws.
		GLES20.glUniform1f(glr.iAlpha, alpha);

		FloatBuffer[] vertexBuffers = new FloatBuffer[] {sideVertexBuffer, middleVertexBuffer, sideVertexBuffer};
		// Each piece has its own x offset. With position.x 0 and width 126, the left cap is at -5,
		// the middle at 11 and the right cap at 115.
		float [] positionsX = new float[] {position.x-5f, position.x+SIDE_GRAPHIC_WIDTH, position.x+width-SIDE_GRAPHIC_WIDTH};
		int[] textures = new int[] {leftTexture, middleTexture, rightTexture};

		for(int i = 0; i < 3; i++) {

			vertexBuffers[i].position(0);
			GLES20.glVertexAttribPointer(glr.iPosition, 3, GLES20.GL_FLOAT, false, 4 * (3 + 2), vertexBuffers[i]);
			vertexBuffers[i].position(3);
			GLES20.glVertexAttribPointer(glr.iTexCoords, 2, GLES20.GL_FLOAT, false, 4 * (3 + 2), vertexBuffers[i]);

			Matrix.setIdentityM(glr.m_fIdentity, 0);
			// All three pieces share position.y and differ only in x.
			Matrix.translateM(glr.m_fIdentity, 0, positionsX[i], position.y, 1f);

			Matrix.multiplyMM(glr.m_fVPMatrix, 0, glr.m_fViewMatrix, 0, glr.m_fIdentity, 0);
			Matrix.multiplyMM(glr.m_fVPMatrix, 0, glr.m_fProjMatrix, 0, glr.m_fVPMatrix, 0);

			GLES20.glUniformMatrix4fv(glr.iVPMatrix, 1, false, glr.m_fVPMatrix, 0);

			// There is no glActiveTexture call here, so the texture binds to whichever unit is
			// active while the sampler reads unit 0; this relies on unit 0 being active.
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
			GLES20.glUniform1i(glr.iTexLoc, 0);

			GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, drawListBuffer);
		}
	}

	public void destroy() {
	}
}
