package com.talvanor.knockdowntwo.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.talvanor.knockdowntwo.GameActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Loads asset images into GL textures once each and hands out the cached ids after that.
 */
public class TextureLoader
{
	private static HashMap<String, Integer> textures = new HashMap<String, Integer>();

	public static int loadTextureFromAsset(String path)
	{
		Integer cached = textures.get(path);
		if (cached != null)
			return cached;

		Bitmap bitmap;
		try
		{
			InputStream in = GameActivity.assetManager.open(path);
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		}
		catch (IOException e)
		{
			throw new RuntimeException("missing texture " + path, e);
		}

		int[] ids = new int[1];
		GLES20.glGenTextures(1, ids, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0]);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
		bitmap.recycle();

		textures.put(path, ids[0]);
		return ids[0];
	}

	/**
	 * Deletes the texture from GL and forgets it; unknown paths are ignored.
	 */
	public static void unloadTexture(String path)
	{
		Integer id = textures.remove(path);
		if (id != null)
			GLES20.glDeleteTextures(1, new int[] { id }, 0);
	}

	/**
	 * Forgets every id without deleting, for a new GL context where the old ids are gone.
	 */
	public static void clear()
	{
		textures.clear();
	}
}
