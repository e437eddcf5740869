/*
 * Draws one star on a popup, lit or unlit, as a single textured quad. The lit state only selects
 * the texture path in the constructor. refreshTexture reloads that same path, so showing the other
 * state takes a new instance. draw translates the quad to the stored position, multiplies through
 * the renderer's view and projection matrices and issues one indexed draw of two triangles.
 */
package com.talvanor.knockdowntwo.component.screencomponent;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.talvanor.knockdowntwo.GameSurfaceRenderer;
import com.talvanor.knockdowntwo.utils.OpenGLUtils;
import com.talvanor.knockdowntwo.utils.TextureLoader;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class PopupStar
{
	private static final String TAG = "PopupStar";
	
	// 텍스처
	private int texture = -1;
	
	// 기타 변수
	private float alpha = 1.0f; 	// 투명도
	private boolean isOn = false;
	
	private PointF position;
	private String texturePath;
	
	// OpenGL 변수
	private FloatBuffer vertexBuffer;
	private ShortBuffer drawListBuffer;

	public PopupStar(GameSurfaceRenderer surfaceRenderer, PointF PXL_pos, boolean isOn)
	{
		this.position = PXL_pos;
		// The choice is fixed here: true loads star_on.png and false loads star_off.png.
		texturePath = isOn? "img/level_transition_popup/star_on.png" : "img/level_transition_popup/star_off.png";
		// 정점 설정
		vertexBuffer = OpenGLUtils.createVertexBuffer(0, 0, 128, 128);
		// 그리기 순서 설정
		drawListBuffer = OpenGLUtils.createDrawListBuffer();
		
		loadTexture();
	}

	private void loadTexture() {
		texture = TextureLoader.loadTextureFromAsset(texturePath);
	}
	
	public void refreshTexture() {
		loadTexture();
	}

	public void draw(GameSurfaceRenderer surfaceRenderer) {
		// 기본 - 버퍼에서 Attribute 추출
		vertexBuffer.position(0);
		// Stride 20 bytes is 5 floats per vertex, and texture coordinates begin at float 3.
		GLES20.glVertexAttribPointer(surfaceRenderer.iPosition, 3, GLES20.GL_FLOAT, false, 20, vertexBuffer);
		vertexBuffer.position(3);
		GLES20.glVertexAttribPointer(surfaceRenderer.iTexCoords, 2, GLES20.GL_FLOAT, false, 20, vertexBuffer);

		// 기본 - 변환 행렬 설정
		Matrix.setIdentityM(surfaceRenderer.m_fIdentity, 0);
		Matrix.translateM(surfaceRenderer.m_fIdentity, 0, position.x, position.y, 1.0f);
		Matrix.multiplyMM(surfaceRenderer.m_fVPMatrix, 0, surfaceRenderer.m_fViewMatrix, 0, surfaceRenderer.m_fIdentity, 0);
		// Gives Proj × View × translation in the renderer's shared array, which other components
		// overwrite, so the upload follows at once.
		Matrix.multiplyMM(surfaceRenderer.m_fVPMatrix, 0, surfaceRenderer.m_fProjMatrix, 0, surfaceRenderer.m_fVPMatrix, 0);
		GLES20.glUniformMatrix4fv(surfaceRenderer.iVPMatrix, 1, false, surfaceRenderer.m_fVPMatrix, 0);
		
		// 기본 - 활성화된 Texture Unit 종류 결정
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		
		// 기본 - 사용할 Texture ID 설정
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
		// Sampler unit 0 matches the GL_TEXTURE0 activated above, and the six indices drawn below
		// form the quad's two triangles.
		GLES20.glUniform1i(surfaceRenderer.iTexLoc, 0);
		
		// alpha값을 셋팅
		GLES20.glUniform1f(surfaceRenderer.iAlpha, alpha);
		
		// 기본 - 그리기
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, drawListBuffer);
	}

	public void destroy() {

	}
}
