/*
 * Plays a looping ten-frame sprite animation at a fixed position. The constructor precomputes one
 * vertex buffer per frame, each mapping the quad to a different cell of one sprite sheet. update
 * advances frameIndex from elapsed time, and draw renders that frame's buffer, so update must run
 * between draws for the picture to change.
 */
package com.talvanor.knockdowntwo.component.screencomponent;

import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.talvanor.knockdowntwo.GameSurfaceRenderer;
import com.talvanor.knockdowntwo.utils.OpenGLUtils;
import com.talvanor.knockdowntwo.utils.TextureLoader;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class HelpAnimation {
	private static final String TAG = "HelpAnimation";
	/**
	 * Ten entries, one per frame; update wraps frameIndex at 10 to stay within this array.
	 */
	private FloatBuffer[] vertexBuffers = new FloatBuffer[10];
	private ShortBuffer drawListBuffer;
    private int texture = -1;
	// Position
	private PointF position;
    // Texture's alpha value
    private float alpha = 1.0f;
    // Current frame from sprite
    private int spriteColumn = 5;
    private int frameIndex = 0;
    private float passedTime = 0.0f;
    private static final int FPS = 3;
    /**
     * One third of a second per frame, so the ten frames loop about every 3.33 seconds.
     */
    private static final float FRAME_TIME = 1.0f / FPS;
	
	/**
	 * @Description Constructor
	 */
	public HelpAnimation(PointF position) {
		this.position = position;

		// Init one vertex's buffer per sprite frame (400x200 cells, 5 per row)
		for (int i = 0; i < vertexBuffers.length; i++) {
			// Frame i uses column i % 5 and row i / 5 of 400 x 200 cells. For example, frame 7
			// takes the rectangle (800, 200) to (1200, 400) in the 2048 x 512 sheet.
			vertexBuffers[i] = OpenGLUtils.createVertexBuffer2(
					new RectF(0, 0, 400, 200),
					new RectF(i%spriteColumn * 400, i/spriteColumn * 200, i%spriteColumn * 400 + 400, i/spriteColumn * 200 + 200),
					new PointF(2048, 512));
		}
	    // Init draw list's buffer
        this.drawListBuffer = OpenGLUtils.createDrawListBuffer();
        // Load texture
        this.loadTexture();
	}

	/**
	 * @Description Load texture
	 */
	private void loadTexture() {
		// Load texture to memory
        this.texture = TextureLoader.loadTextureFromAsset("img/help_popup/help_popup_sprite.png");
	}
	
	/**
	 * @Description Refresh texture when OpenGL context has recently recreated
	 */
	public void refreshTexture() {
		this.loadTexture();
	}
	
	public void update(float deltaTime) {
		passedTime += deltaTime;
		// At most one frame advances per call. A delta spanning several frame times leaves
		// passedTime at or above FRAME_TIME, so later calls catch up one frame each.
		if (passedTime >= FRAME_TIME) {
			// Subtracting instead of zeroing carries leftover time: 0.3 plus a delta of 0.1 gives
			// 0.4, which advances one frame and keeps about 0.067.
			passedTime = passedTime - FRAME_TIME;
			frameIndex++;
			if (frameIndex == 10)
				frameIndex = 0;
		}
	}
	
	/**
	 * @Description Draw own graphic
	 * @param renderer Game's renderer
	 */
	public void draw(GameSurfaceRenderer renderer) {
		((Buffer) vertexBuffers[frameIndex]).position(0);
	    GLES20.glVertexAttribPointer(renderer.iPosition, 3, GLES20.GL_FLOAT, false, 5 * Float.SIZE/8, vertexBuffers[frameIndex]);
	    // For texture
	    ((Buffer) vertexBuffers[frameIndex]).position(3);
	    GLES20.glVertexAttribPointer(renderer.iTexCoords, 2, GLES20.GL_FLOAT, false, 5 * Float.SIZE/8, vertexBuffers[frameIndex]);
	    // Configure matrix
	    Matrix.setIdentityM(renderer.m_fIdentity, 0);
	    Matrix.translateM(renderer.m_fIdentity, 0, position.x, position.y, 1.0f);
	    Matrix.multiplyMM(renderer.m_fVPMatrix, 0, renderer.m_fViewMatrix, 0, renderer.m_fIdentity, 0);
	    Matrix.multiplyMM(renderer.m_fVPMatrix, 0, renderer.m_fProjMatrix, 0, renderer.m_fVPMatrix, 0);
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
	
	public void destroy() {
	}
}
