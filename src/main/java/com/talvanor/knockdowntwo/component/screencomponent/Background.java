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

/**
 * Textured quad drawn at a fixed view position, with no play-space scaling.
 */
public class Background {
	// Tag for logging
	private static final String TAG = "Background";
	private FloatBuffer vertexBuffer;
    private ShortBuffer drawListBuffer; 
    // Position
    public PointF position = new PointF();
    // Own texture ID
    private int texture = -1;
    // Texture's alpha value
    private float alpha = 1.0f;
    private String imgPath;
	
	/**
	 * @Description Constructor
	 */
	public Background(PointF position, String imgPath, PointF bgImgDim, PointF bgDim) {
		// The caller's PointF reference is kept, so changing that object later moves the
		// background.
		this.position = position;
		this.imgPath = imgPath;
		
	    // Init vertex's buffer
		this.vertexBuffer = OpenGLUtils.createVertexBuffer2(
				new RectF(0, 0, bgDim.x, bgDim.y), 
				new RectF(0, 0, bgDim.x, bgDim.y), 
				new PointF(bgImgDim.x, bgImgDim.y));
	    // Init draw list's buffer
        this.drawListBuffer = OpenGLUtils.createDrawListBuffer();
        // Load texture
        this.loadTexture();
	}

	private void loadTexture() {
		// Load texture to memory
        this.texture = TextureLoader.loadTextureFromAsset(this.imgPath);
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
	    GLES20.glVertexAttribPointer(renderer.iPosition, 3, GLES20.GL_FLOAT, false, 5 * Float.SIZE/8, vertexBuffer);
	    // For texture
	    ((Buffer) vertexBuffer).position(3);
	    GLES20.glVertexAttribPointer(renderer.iTexCoords, 2, GLES20.GL_FLOAT, false, 5 * Float.SIZE/8, vertexBuffer);
	    // Configure matrix
	    Matrix.setIdentityM(renderer.m_fIdentity, 0);
	    // position is used directly in view units, with no poRegPoint offset and no scaleM. The
	    // quad is drawn at its built size bgDim.
	    Matrix.translateM(renderer.m_fIdentity, 0, this.position.x, this.position.y, 1.0f);
	    Matrix.multiplyMM(renderer.m_fVPMatrix, 0, renderer.m_fViewMatrix, 0, renderer.m_fIdentity, 0);
	    Matrix.multiplyMM(renderer.m_fVPMatrix, 0, renderer.m_fProjMatrix, 0, renderer.m_fVPMatrix, 0);
		// Set matrix and alpha value
	    GLES20.glUniformMatrix4fv(renderer.iVPMatrix, 1, false, renderer.m_fVPMatrix, 0);
	    GLES20.glUniform1f(renderer.iAlpha, this.alpha);
	    // For texture
	    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.texture);
	    // There is no glActiveTexture call here. The bind goes to whichever unit is active, and
	    // the sampler uniform expects unit 0.
	    GLES20.glUniform1i(renderer.iTexLoc, 0);
	    // Draw
	    GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, drawListBuffer);
	}
	
	public void destroy() {
        // After destroy, draw would throw a NullPointerException on the buffers.
        this.vertexBuffer = null;
        this.drawListBuffer = null;
	}

}
