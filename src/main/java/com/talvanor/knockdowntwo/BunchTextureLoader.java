/*
 * Lists the file names in one asset folder through GameActivity.assetManager and passes each
 * joined "folder/name" path to TextureLoader, so all of that folder's GL textures are loaded or
 * deleted together. assetManager must be set before either call, as GameActivity.onCreate does,
 * and both calls need a current GL context.
 */
package com.talvanor.knockdowntwo;

import com.talvanor.knockdowntwo.utils.TextureLoader;

import java.io.IOException;

/**
 * Loads or unloads every image of one asset folder at once, one folder per screen or popup.
 */
public class BunchTextureLoader
{
	public static final String COMMON_TEXTURES_PATH = "img/common";
	public static final String START_SCREEN_TEXTURES_PATH = "img/start_screen";
	public static final String CREDIT_SCREEN_TEXTURES_PATH = "img/credit_screen";
	public static final String LEVEL_SCREEN_TEXTURES_PATH = "img/level_screen";
	public static final String PLAY_SCREEN_TEXTURES_PATH = "img/play_screen";
	public static final String QUIT_POPUP_TEXTURES_PATH = "img/quit_popup";
	public static final String SETTINGS_POPUP_TEXTURES_PATH = "img/settings_popup";
	public static final String HELP_POPUP_TEXTURES_PATH = "img/help_popup";
	public static final String LEVEL_TRANSITION_POPUP_TEXTURES_PATH = "img/level_transition_popup";

	public static void loadTextures(String folder)
	{
		for (String name : list(folder))
			TextureLoader.loadTextureFromAsset(folder + "/" + name);
	}

	public static void unloadTextures(String folder)
	{
		for (String name : list(folder))
			TextureLoader.unloadTexture(folder + "/" + name);
	}

	private static String[] list(String folder)
	{
		try
		{
			return GameActivity.assetManager.list(folder);
		}
		catch (IOException e)
		{
			// Wrapping the IOException spares callers a throws clause and stops the game with the
			// folder's path in the message.
			throw new RuntimeException("missing texture folder " + folder, e);
		}
	}
}
