package com.talvanor.knockdowntwo.component.screencomponent;

import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Bundle;
import android.view.MotionEvent;

import com.talvanor.knockdowntwo.GameSurfaceRenderer;
import com.talvanor.knockdowntwo.utils.OpenGLUtils;
import com.talvanor.knockdowntwo.utils.TextureLoader;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Textured button that registers a tap when the finger is released inside touchRect. touchRect is
 * offset by the button's x and y.
 */
public class InnockButton {
	// Tag for logging
	private static final String TAG = "InnockButton";
	private FloatBuffer vertexBuffer;
    private ShortBuffer drawListBuffer;
    private String texturePath;
    private int texture;
    // Position
    public float x = 0f;
    public float y = 0f;
    //Clickable touch range
    private RectF touchRect;
    private boolean isTouched = false;
    // Texture's alpha value
    private float alpha = 1.0f;
	
	/**
	 * @Description Constructor
	 */
	public InnockButton(float x, float y, String imgPath, RectF imgRect, RectF touchRect) {
		this.x = x;
		this.y = y;
		init(imgPath, imgRect, touchRect);
	}
	/**
	 * Can be called again to swap the image and touch area. Each call builds new buffers and loads
	 * a new texture.
	 */
	public void init(String imgPath, RectF imgRect, RectF touchRect) {
		this.texturePath = imgPath; 
		this.touchRect = touchRect;
	    // Init vertex's buffer
		vertexBuffer = OpenGLUtils.createVertexBuffer(imgRect.top, imgRect.left, imgRect.bottom, imgRect.right);
	    // Init draw list's buffer
        this.drawListBuffer = OpenGLUtils.createDrawListBuffer();
        // Load texture
        this.loadTexture();
	}
	public Bundle getDataBundle() {
		return new Bundle();
	}
	private void loadTexture() {
		// Load texture to memory
        this.texture = TextureLoader.loadTextureFromAsset(this.texturePath);
	}
	
	/**
	 * @Description Refresh texture when OpenGL context has recently recreated
	 */
	public void refreshTexture() {
		this.loadTexture();
	}
	 
	/**
	 * @Description Set alpha value
	 * @param value Alpha value
	 */
	public void setAlpha(float value) {
		// The value is passed straight to the shader uniform with no clamping.
		this.alpha = value;
	}
	
	/**
	 * @Description See if button is touched
	 * @return True if button is touched
	 */
	public boolean getIsTouched() {
		return this.isTouched;
	}
	
	/**
	 * @Description Reset state of button
	 */
	public void reset() {
		this.isTouched = false;
	}
	
	/**
	 * @Description Action performed for touch event
	 * @param type Type of touch event
	 * @param location Location of touch event (relative to the screen)
	 */
	public void onTouchEvent(int type, PointF location) {
		// Only ACTION_UP is handled, so a tap counts on release and down or move events are
		// ignored.
		switch(type) {
			case MotionEvent.ACTION_UP:
				// The bounds are strict, so a touch exactly on an edge misses. With x = 100 and
				// touchRect spanning 10..90, a hit needs 110 < location.x < 190.
				if (location.x > x + touchRect.left && location.x < x + touchRect.right && 
					location.y > y + touchRect.top && location.y < y + touchRect.bottom) {
					// This latches: isTouched stays true until reset(), even if later releases
					// land outside.
					this.isTouched = true;
				}
				break;
		}
	}
	
	/**
	 * @Description Draw own graphic
	 * @param renderer Game's renderer
	 */
	public void draw(GameSurfaceRenderer renderer) {
		((Buffer) vertexBuffer).position(0);
	    GLES20.glVertexAttribPointer(renderer.iPosition, 3, GLES20.GL_FLOAT, false, 5 * Float.SIZE/8, vertexBuffer);
	    // For texture
	    ((Buffer) vertexBuffer).position(3);
	    GLES20.glVertexAttribPointer(renderer.iTexCoords, 2, GLES20.GL_FLOAT, false, 5 * Float.SIZE/8, vertexBuffer);
	    // Configure matrix
	    Matrix.setIdentityM(renderer.m_fIdentity, 0);
	    // No scale is applied, so the button is drawn at the size of imgRect in view units.
	    Matrix.translateM(renderer.m_fIdentity, 0, x, y, 1.0f);
	    Matrix.multiplyMM(renderer.m_fVPMatrix, 0, renderer.m_fViewMatrix, 0, renderer.m_fIdentity, 0);
	    Matrix.multiplyMM(renderer.m_fVPMatrix, 0, renderer.m_fProjMatrix, 0, renderer.m_fVPMatrix, 0);
	    GLES20.glUniformMatrix4fv(renderer.iVPMatrix, 1, false, renderer.m_fVPMatrix, 0);
	    // For texture
	    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
	    // No glActiveTexture is called here, so the sampler's unit 0 must already be the active
	    // unit.
	    GLES20.glUniform1i(renderer.iTexLoc, 0);
	    // For texture's alpha
	    GLES20.glUniform1f(renderer.iAlpha, alpha);
	    // Draw
	    GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, drawListBuffer);
	}

}
