/*
 * Toggle button drawn as one textured quad. A touch inside its hit area flips the on/off state and
 * raises a state-changed flag, and draw binds the on or off texture to match. The hit area comes
 * from size while the quad is built from PXL_size, so the two can differ. A caller sees a toggle
 * only if it reads getIsStateChanged before update clears the flag.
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

public class OnOffButton
{
	private static final String TAG = "OnOffButton";

	// 텍스처
	private int onTexture = -1;
	private int offTexture = -1;
	
	// 기타 변수
	private float alpha = 1.0f; 		// 투명도

	private PointF position;
	private String onTexturePath;
	private String offTexturePath;
	private PointF size;
	/**
	 * Raised by each toggle and cleared only by update.
	 */
	private boolean isStateChanged = false;
	private boolean isOn = true;
	
	// OpenGL 변수
	private FloatBuffer vertexBuffer;
	private ShortBuffer drawListBuffer;

	public OnOffButton(PointF PXL_pos, PointF size, boolean isOn, PointF PXL_size, String onTextPath, String offTextPath) {
		this.position = PXL_pos;
		this.isOn = isOn;
		this.onTexturePath = onTextPath;
		this.offTexturePath = offTextPath;
		this.size = size;

		// 정점 설정
		vertexBuffer = OpenGLUtils.createVertexBuffer(0, 0, PXL_size.y, PXL_size.x);

		// 그리기 순서 설정
		drawListBuffer = OpenGLUtils.createDrawListBuffer();
		
		loadTexture();
	}

	/**
	 * The paths are kept in fields so refreshTexture reloads the same two images.
	 */
	private void loadTexture() {
		onTexture = TextureLoader.loadTextureFromAsset(onTexturePath);
		offTexture = TextureLoader.loadTextureFromAsset(offTexturePath);
	}

	public void refreshTexture() {
		loadTexture();
	}

	public boolean getIsStateChanged() {
		return isStateChanged;
	}

	public boolean getIsOn() {
		return isOn;
	}
	
	public void update() {
		isStateChanged = false;
	}
	
	public void onTouchEvent(PointF PXL_touchCoords) {
		if(PXL_touchCoords.x > position.x
				&& PXL_touchCoords.x < position.x+size.x
				&& PXL_touchCoords.y > position.y
				&& PXL_touchCoords.y < position.y+size.y) {
			// Every touch inside toggles, so two taps before update leave isOn where it started
			// while isStateChanged still reads true.
			isOn = !isOn;
			isStateChanged = true;
		}
	}
	
	public void draw(GameSurfaceRenderer surfaceRenderer) {
		// 버퍼에서 Attribute 추출
		vertexBuffer.position(0);
		GLES20.glVertexAttribPointer(surfaceRenderer.iPosition, 3, GLES20.GL_FLOAT, false, 20, vertexBuffer);
		vertexBuffer.position(3);
		GLES20.glVertexAttribPointer(surfaceRenderer.iTexCoords, 2, GLES20.GL_FLOAT, false, 20, vertexBuffer);

		// 변환 행렬 설정
		Matrix.setIdentityM(surfaceRenderer.m_fIdentity, 0);
		// Only a translation to position. The quad's size comes from the vertex buffer, not from
		// this matrix.
		Matrix.translateM(surfaceRenderer.m_fIdentity, 0, position.x, position.y, 1.0f);
		Matrix.multiplyMM(surfaceRenderer.m_fVPMatrix, 0, surfaceRenderer.m_fViewMatrix, 0, surfaceRenderer.m_fIdentity, 0);
		Matrix.multiplyMM(surfaceRenderer.m_fVPMatrix, 0, surfaceRenderer.m_fProjMatrix, 0, surfaceRenderer.m_fVPMatrix, 0);
		GLES20.glUniformMatrix4fv(surfaceRenderer.iVPMatrix, 1, false, surfaceRenderer.m_fVPMatrix, 0);
		
		// alpha값을 셋팅
		GLES20.glUniform1f(surfaceRenderer.iAlpha, alpha);
		
		// 활성화된 Texture Unit 종류 결정
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		
		// 사용할 Texture ID 설정
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, isOn? onTexture:offTexture);
		GLES20.glUniform1i(surfaceRenderer.iTexLoc, 0);

		// 그리기
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, drawListBuffer);
	}

	/**
	 * Both buffers become null, so draw cannot run after this.
	 */
	public void destroy() {
		vertexBuffer = null;
		drawListBuffer = null;
	}
}
