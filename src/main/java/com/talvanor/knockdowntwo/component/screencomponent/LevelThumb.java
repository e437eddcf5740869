/*
 * Draws one level-select tile and detects taps on it. The constructor builds three quad vertex
 * buffers (tile, number, star) and loads five textures. draw renders the tile, and for an unlocked
 * level also a number and three stars, each as its own draw call through the renderer's shared
 * shader handles and scratch matrices. Lock state and star count are read from the LevelData on
 * every draw, so changes to that object show on the next frame. onTouchEvent sets a touched flag
 * that stays set until update clears it.
 */
package com.talvanor.knockdowntwo.component.screencomponent;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.talvanor.knockdowntwo.GameSurfaceRenderer;
import com.talvanor.knockdowntwo.data.LevelData;
import com.talvanor.knockdowntwo.utils.OpenGLUtils;
import com.talvanor.knockdowntwo.utils.TextureLoader;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class LevelThumb
 {
	private static final String TAG = "LevelThumb";
	
	// 텍스처
	private int bgTexture = -1;
	private int lockTexture = -1;
	private int onStarTexture = -1;
	private int offStarTexture = -1;
	private int numTexture = -1;
	
	// 기타 변수
	private float alpha = 1.0f; 	// 투명도

	private PointF position;
	/**
	 * Hit-test size used only by onTouchEvent; draw never reads it, so the drawn quad's size comes
	 * from the vertex buffers alone.
	 */
	private PointF dimention = new PointF(100, 100);
	/**
	 * Set by onTouchEvent and cleared by update, so getIsTouched reports a tap only between those
	 * two calls.
	 */
	private boolean isTouched = false;
	private LevelData data;
	private int levelNo;
	
	// OpenGL 변수
	private FloatBuffer baseVertexBuffer;
	private FloatBuffer numVertexBuffer;
	private FloatBuffer starVertexBuffer;
	private ShortBuffer drawListBuffer;

	public LevelThumb(PointF pos, LevelData data, int levelNo)
	{
		this.position = pos;
		this.data = data;
		this.levelNo = levelNo;

		// 정점 설정
		baseVertexBuffer = OpenGLUtils.createVertexBuffer(0, 0, 128, 128);
		numVertexBuffer = OpenGLUtils.createVertexBuffer(0, 0, 64, 128);
		starVertexBuffer = OpenGLUtils.createVertexBuffer(0, 0, 32, 32);

		// 그리기 순서 설정
		drawListBuffer = OpenGLUtils.createDrawListBuffer();
		
		// Loading comes after levelNo is assigned because the number texture's path is built from
		// it.
		loadTexture();
	}

	private void loadTexture() {
		bgTexture = TextureLoader.loadTextureFromAsset("img/level_screen/level_thumb_bg.png");
		lockTexture = TextureLoader.loadTextureFromAsset("img/level_screen/level_thumb_lock.png");
		onStarTexture = TextureLoader.loadTextureFromAsset("img/level_screen/level_thumb_on_star.png");
		offStarTexture = TextureLoader.loadTextureFromAsset("img/level_screen/level_thumb_off_star.png");
		// Asset names are one-based: levelNo 0 loads level_num_1.png.
		numTexture = TextureLoader.loadTextureFromAsset("img/common/level_num_"+(levelNo+1)+".png");
	}
	
	/**
	 * Re-runs every load and overwrites all five handles with the newly returned ones.
	 */
	public void refreshTexture() {
		loadTexture();
	}

	public PointF getPosition() {
		return position;
	}

	public boolean getIsTouched() {
		return isTouched;
	}
	
	public boolean getIsLocked() {
		return data.isLocked;
	}

	public void update() {
		isTouched = false;
	}
	
	/**
	 * Strict comparisons exclude the border: with position (50, 80), a touch at x = 150 misses
	 * even though 50 + 100 = 150.
	 */
	public void onTouchEvent(PointF PXL_touchCoords) {
		if(PXL_touchCoords.x > position.x
				&& PXL_touchCoords.x < position.x+dimention.x
				&& PXL_touchCoords.y > position.y
				&& PXL_touchCoords.y < position.y+dimention.y) {
			isTouched = true;
		}
	}

	public void draw(GameSurfaceRenderer surfaceRenderer, PointF PXL_offset) {
		// alpha값을 셋팅
		GLES20.glUniform1f(surfaceRenderer.iAlpha, alpha);
		
		// 활성화된 Texture Unit 종류 결정
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

		// Tile origin is the caller's offset plus the tile's own position; the number and stars
		// are placed relative to this point.
		PointF wld_offset = new PointF(PXL_offset.x+position.x, PXL_offset.y+position.y);
		
		// 기본 - 버퍼에서 Attribute 추출
		baseVertexBuffer.position(0);
		// Each vertex is 5 floats (20 bytes): 3 position floats, then 2 texture coordinates
		// starting at float index 3, which is why the buffer is repositioned before each pointer
		// call.
		GLES20.glVertexAttribPointer(surfaceRenderer.iPosition, 3, GLES20.GL_FLOAT, false, 20, baseVertexBuffer);
		baseVertexBuffer.position(3);
		GLES20.glVertexAttribPointer(surfaceRenderer.iTexCoords, 2, GLES20.GL_FLOAT, false, 20, baseVertexBuffer);

		// 기본 - 변환 행렬 설정
		Matrix.setIdentityM(surfaceRenderer.m_fIdentity, 0);
		Matrix.translateM(surfaceRenderer.m_fIdentity, 0, wld_offset.x, wld_offset.y, 1.0f);
		Matrix.multiplyMM(surfaceRenderer.m_fVPMatrix, 0, surfaceRenderer.m_fViewMatrix, 0, surfaceRenderer.m_fIdentity, 0);
		// Result is Proj × View × translation. m_fIdentity and m_fVPMatrix belong to the renderer
		// and are rewritten by every component's draw, so they are filled right before the upload
		// below.
		Matrix.multiplyMM(surfaceRenderer.m_fVPMatrix, 0, surfaceRenderer.m_fProjMatrix, 0, surfaceRenderer.m_fVPMatrix, 0);
		GLES20.glUniformMatrix4fv(surfaceRenderer.iVPMatrix, 1, false, surfaceRenderer.m_fVPMatrix, 0);
		
		// 기본 - 사용할 Texture ID 설정
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, data.isLocked? lockTexture : bgTexture);
		GLES20.glUniform1i(surfaceRenderer.iTexLoc, 0);
		
		// 기본 - 그리기
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, drawListBuffer);
		
		// A locked tile was drawn above with the lock image instead of the background, and it gets
		// no number or stars.
		if(!data.isLocked) {
			// 숫자 - 버퍼에서 Attribute 추출
			numVertexBuffer.position(0);
			GLES20.glVertexAttribPointer(surfaceRenderer.iPosition, 3, GLES20.GL_FLOAT, false, 20, numVertexBuffer);
			numVertexBuffer.position(3);
			GLES20.glVertexAttribPointer(surfaceRenderer.iTexCoords, 2, GLES20.GL_FLOAT, false, 20, numVertexBuffer);

			// 숫자 - 변환 행렬 설정
			Matrix.setIdentityM(surfaceRenderer.m_fIdentity, 0);
			// The number quad sits at an offset of (−10, +20) from the tile origin.
			Matrix.translateM(surfaceRenderer.m_fIdentity, 0, wld_offset.x-10, wld_offset.y+20, 1.0f);
			Matrix.multiplyMM(surfaceRenderer.m_fVPMatrix, 0, surfaceRenderer.m_fViewMatrix, 0, surfaceRenderer.m_fIdentity, 0);
			Matrix.multiplyMM(surfaceRenderer.m_fVPMatrix, 0, surfaceRenderer.m_fProjMatrix, 0, surfaceRenderer.m_fVPMatrix, 0);
			GLES20.glUniformMatrix4fv(surfaceRenderer.iVPMatrix, 1, false, surfaceRenderer.m_fVPMatrix, 0);
			
			// 숫자 - 사용할 Texture ID 설정
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, numTexture);
			GLES20.glUniform1i(surfaceRenderer.iTexLoc, 0);
			
			// 숫자 - 그리기
			GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, drawListBuffer);
			
			// 별 - 3개를 하나씩 그림
			for(int i=0; i<3; i++) {
				// 별 - 버퍼에서 Attribute 추출
				starVertexBuffer.position(0);
				// One star per pass. Star i gets the lit texture when i < starCount: starCount 2
				// lights stars 0 and 1, 0 or less lights none, 3 or more lights all three.
				GLES20.glVertexAttribPointer(surfaceRenderer.iPosition, 3, GLES20.GL_FLOAT, false, 20, starVertexBuffer);
				starVertexBuffer.position(3);
				GLES20.glVertexAttribPointer(surfaceRenderer.iTexCoords, 2, GLES20.GL_FLOAT, false, 20, starVertexBuffer);
	
				// 별 - 변환 행렬 설정
				Matrix.setIdentityM(surfaceRenderer.m_fIdentity, 0);
				// Stars step +25 in x and −4 in y: i = 0, 1, 2 give offsets (25, 102), (50, 98),
				// (75, 94).
				Matrix.translateM(surfaceRenderer.m_fIdentity, 0, wld_offset.x+25+(25*i), wld_offset.y+(102-(4*i)), 1.0f);
				Matrix.multiplyMM(surfaceRenderer.m_fVPMatrix, 0, surfaceRenderer.m_fViewMatrix, 0, surfaceRenderer.m_fIdentity, 0);
				Matrix.multiplyMM(surfaceRenderer.m_fVPMatrix, 0, surfaceRenderer.m_fProjMatrix, 0, surfaceRenderer.m_fVPMatrix, 0);
				GLES20.glUniformMatrix4fv(surfaceRenderer.iVPMatrix, 1, false, surfaceRenderer.m_fVPMatrix, 0);
				
				// 별 - 사용할 Texture ID 설정
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, i<data.starCount? onStarTexture : offStarTexture);
				GLES20.glUniform1i(surfaceRenderer.iTexLoc, 0);
				
				// 별 - 그리기
				GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, drawListBuffer);
			}
		}
	}

	public void destroy() {

	}
}
