/*
 * Compiles and links a vertex shader and a fragment shader into a program, and builds the direct
 * buffers that draw one textured quad as two triangles. Compile and link failures are only logged,
 * so a handle comes back either way.
 */
package com.talvanor.knockdowntwo.utils;

import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Shader program and quad buffers. A quad has four vertices of x, y, z, u, v; y grows downward
 * and v = 0 is the top row of the texture.
 */
public class OpenGLUtils
{
	private static final String TAG = "OpenGLUtils";

	public static int LoadProgram(String vertexSource, String fragmentSource)
	{
		int program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, vertexSource));
		GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource));
		GLES20.glLinkProgram(program);

		int[] status = new int[1];
		GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
		if (status[0] == 0)
			Log.e(TAG, "link failed: " + GLES20.glGetProgramInfoLog(program));
		return program;
	}

	private static int loadShader(int type, String source)
	{
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);

		int[] status = new int[1];
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
		if (status[0] == 0)
			Log.e(TAG, "compile failed: " + GLES20.glGetShaderInfoLog(shader));
		return shader;
	}

	public static FloatBuffer createVertexBuffer(float top, float left, float bottom, float right)
	{
		// The parameters run top, left, bottom, right, unlike RectF's left, top, right, bottom.
		// The whole texture is mapped, because a 0..1 rectangle over a 1x1 size gives u and v from
		// 0 to 1.
		return createVertexBuffer2(new RectF(left, top, right, bottom), new RectF(0, 0, 1, 1), new PointF(1, 1));
	}

	/**
	 * u and v come from the pixel rectangle texturePixels of a texture of textureSize pixels.
	 */
	public static FloatBuffer createVertexBuffer2(RectF quad, RectF texturePixels, PointF textureSize)
	{
		// Example: pixels 64 to 128 across a texture 256 pixels wide give u0 0.25 and u1 0.5.
		float u0 = texturePixels.left / textureSize.x;
		float v0 = texturePixels.top / textureSize.y;
		float u1 = texturePixels.right / textureSize.x;
		float v1 = texturePixels.bottom / textureSize.y;
		// Corners run top-left, bottom-left, bottom-right, top-right, the order that the indices
		// 0, 1, 2 and 0, 2, 3 expect.
		float[] vertices = {
				quad.left, quad.top, 0, u0, v0,
				quad.left, quad.bottom, 0, u0, v1,
				quad.right, quad.bottom, 0, u1, v1,
				quad.right, quad.top, 0, u1, v0 };

		// Four bytes per float make 80 bytes for 20 floats; GL reads direct buffers in native byte
		// order.
		FloatBuffer buffer = ByteBuffer.allocateDirect(vertices.length * 4).order(ByteOrder.nativeOrder())
				.asFloatBuffer();
		buffer.put(vertices).position(0);
		return buffer;
	}

	public static ShortBuffer createDrawListBuffer()
	{
		short[] indices = { 0, 1, 2, 0, 2, 3 };
		ShortBuffer buffer = ByteBuffer.allocateDirect(indices.length * 2).order(ByteOrder.nativeOrder())
				.asShortBuffer();
		buffer.put(indices).position(0);
		return buffer;
	}
}
