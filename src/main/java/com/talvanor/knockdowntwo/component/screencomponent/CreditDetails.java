/*
 * Draws a credits block as two stacked textured quads, the logo and then the names, placed from
 * one shared position. The constructor builds both vertex buffers and one shared index buffer,
 * then loads both textures. draw sets the alpha uniform once and then runs the same bind-and-draw
 * sequence for each quad.
 */
package com.talvanor.knockdowntwo.component.screencomponent;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.talvanor.knockdowntwo.GameSurfaceRenderer;
import com.talvanor.knockdowntwo.utils.OpenGLUtils;
import com.talvanor.knockdowntwo.utils.TextureLoader;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class CreditDetails {
	// Tag for logging
	private static final String TAG = "CreditDetails";
	private FloatBuffer logoVertexBuffer;
	private FloatBuffer namesVertexBuffer;
    private ShortBuffer drawListBuffer;
	// Position
	public PointF position;
	private int logoTexture = -1;
	private int name1Texture = -1;
	public float height = 1142f;
    // Texture's alpha value
    private float alpha = 1.0f;
	
	/**
	 * @Description Constructor
	 */
	public CreditDetails(PointF position) {
		// The caller's PointF is stored, not copied, so later changes to it move the block on the
		// next draw.
		this.position = position;

	    // Init logo's vertex's buffer
		this.logoVertexBuffer = OpenGLUtils.createVertexBuffer(0, 0, 128f, 128*4);
		// Init names's vertex's buffer
		this.namesVertexBuffer = OpenGLUtils.createVertexBuffer(0, 0, 256f*4, 128*4);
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
        this.logoTexture = TextureLoader.loadTextureFromAsset("img/credit_screen/credit_logo.png");
        this.name1Texture = TextureLoader.loadTextureFromAsset("img/credit_screen/credit_name_1.png");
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
		// For texture's alpha
	    GLES20.glUniform1f(renderer.iAlpha, this.alpha);
	    
	    // The three arrays are index-aligned: entry 0 is the logo at position.y, and entry 1 is
	    // the names 128 units further along y. The loop bound of 2 must match their lengths.
	    FloatBuffer[] vertexBuffers = {logoVertexBuffer, namesVertexBuffer};
	    float[] yPosArr = {this.position.y, this.position.y + 128f};
	    int[] textures = {logoTexture, name1Texture};
	    
	    for (int i = 0; i < 2; i++) {
	    	((Buffer) vertexBuffers[i]).position(0);
	    	GLES20.glVertexAttribPointer(renderer.iPosition, 3, GLES20.GL_FLOAT, false, 5 * Float.SIZE/8, vertexBuffers[i]);
	    	((Buffer) vertexBuffers[i]).position(3);
	    	GLES20.glVertexAttribPointer(renderer.iTexCoords, 2, GLES20.GL_FLOAT, false, 5 * Float.SIZE/8, vertexBuffers[i]);
			// Configure matrix
			Matrix.setIdentityM(renderer.m_fIdentity, 0);
			// Both quads start at the local origin, so this translation puts each quad's corner at
			// (position.x, yPosArr[i]).
			Matrix.translateM(renderer.m_fIdentity, 0, this.position.x, yPosArr[i], 1.0f);
			// View times model, then projection times that result, leaves the full transform in
			// m_fVPMatrix.
			Matrix.multiplyMM(renderer.m_fVPMatrix, 0, renderer.m_fViewMatrix, 0, renderer.m_fIdentity, 0);
			Matrix.multiplyMM(renderer.m_fVPMatrix, 0, renderer.m_fProjMatrix, 0, renderer.m_fVPMatrix, 0);
			GLES20.glUniformMatrix4fv(renderer.iVPMatrix, 1, false, renderer.m_fVPMatrix, 0);
		    // For texture
		    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
		    // No texture unit is selected here, so the sampler set to unit 0 reads this binding
		    // only if unit 0 is active when draw runs.
		    GLES20.glUniform1i(renderer.iTexLoc, 0);
		    // Draw
		    GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, drawListBuffer);
	    }
	}
	public void destroy() { }

}
