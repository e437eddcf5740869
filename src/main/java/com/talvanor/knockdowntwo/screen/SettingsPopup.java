/*
 * Shows a settings popup with sound and music toggles, a privacy policy link, an about button and
 * a close button. onTouchEvent passes released touches, scaled by the renderer, to all five
 * controls. update then handles at most one control per frame through an else-if chain, so a
 * second touched control waits for a later update. The toggles start from the renderer's stored
 * settings and write back on change, while about and close raise one-frame flags for the owner and
 * stop further input.
 */
package com.talvanor.knockdowntwo.screen;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.PointF;
import android.net.Uri;
import android.util.Log;
import android.view.MotionEvent;

import com.talvanor.knockdowntwo.BunchTextureLoader;
import com.talvanor.knockdowntwo.GameSurfaceRenderer;
import com.talvanor.knockdowntwo.component.screencomponent.Background;
import com.talvanor.knockdowntwo.component.screencomponent.InvisibleButton;
import com.talvanor.knockdowntwo.component.screencomponent.OnOffButton;

public class SettingsPopup extends Window {
	private final static String TAG = "SettingsPopup";
	
	private GameSurfaceRenderer renderer;
	
	/**
	 * Top-left corner of the panel; every control position below is an offset from it.
	 */
	private PointF position = new PointF(160, 80);
	
	private Background trBackground;
	private Background background;
	private InvisibleButton privacyPolicyButton;
	private InvisibleButton aboutButton;
	private InvisibleButton closeButton;
	
	private OnOffButton soundsButton;
	private OnOffButton musicButton;
	
	public boolean isAboutButtonClicked = false;
	public boolean isCloseButtonClicked = false;
	
	public boolean enabled = true;
	
	public SettingsPopup(GameSurfaceRenderer renderer)
	{
		this.renderer = renderer;
		
		BunchTextureLoader.loadTextures(BunchTextureLoader.SETTINGS_POPUP_TEXTURES_PATH);
		
		trBackground = new Background(new PointF(0, 0), "img/common/transparent_bg.png", new PointF(1024, 512), new PointF(800, 480));
		
		background = new Background(position, "img/settings_popup/settings_popup_bg.png", new PointF(512, 512), new PointF(512, 512));
		
		privacyPolicyButton = new InvisibleButton(new PointF(position.x + 149, position.y + 183), new PointF(192, 44) );
		aboutButton = new InvisibleButton(new PointF(position.x + 149, position.y + 236), new PointF(192, 44) );
		closeButton = new InvisibleButton(new PointF(position.x + 416, position.y + 0), new PointF(76, 76) );

		// Each toggle starts in the state saved in renderer.dataSource; the sounds toggle sits at
		// (450, 179) and the music toggle 38 units lower at (450, 217).
		soundsButton = new OnOffButton(new PointF(position.x + 290, position.y + 99), new PointF(80, 32), renderer.dataSource.getIsSoundsOn(), new PointF(128, 32), "img/settings_popup/settings_on.png", "img/settings_popup/settings_off.png");
		musicButton = new OnOffButton(new PointF(position.x + 290, position.y + 137), new PointF(80, 32), renderer.dataSource.getIsMusicOn(), new PointF(128, 32), "img/settings_popup/settings_on.png", "img/settings_popup/settings_off.png");
	}
	
	public void refreshTexture()
	{
		BunchTextureLoader.loadTextures(BunchTextureLoader.SETTINGS_POPUP_TEXTURES_PATH);
		
		trBackground.refreshTexture();
		background.refreshTexture();
		
		soundsButton.refreshTexture();
		musicButton.refreshTexture();
	}
	
	public void update(float delta)
	{
		// Cleared every frame, so each flag is true only for the update that handled the click.
		isAboutButtonClicked = false;
		isCloseButtonClicked = false;
		
		if(privacyPolicyButton.getIsTouched())
		{
			// Unlike about and close, the link leaves enabled unchanged, so the popup keeps taking
			// touches after the viewer returns.
			privacyPolicyButton.reset();
			
			Uri privacyPolicyUri = Uri.parse("https://privacy.example/policy");
		    Intent privacyPolicyIntent = new Intent(Intent.ACTION_VIEW, privacyPolicyUri);
			// If the viewer cannot start, the error is only logged and the popup stays open and
			// usable.
			try
			{
				renderer.context.startActivity(privacyPolicyIntent);
			}
			catch (SecurityException e)
			{
				Log.d(TAG, "SecurityException Error");
			}
			catch(ActivityNotFoundException e)
			{
				Log.d(TAG, "ActivityNotFoundException Error");
			}
		}
		else if(aboutButton.getIsTouched())
		{
			isAboutButtonClicked = true;
			
			enabled = false;
			
			aboutButton.reset();
		}
		else if(closeButton.getIsTouched())
		{
			isCloseButtonClicked = true;
			
			enabled = false;
			
			closeButton.reset();
		}
		else if(soundsButton.getIsStateChanged())
		{
			// The toggle's own update runs before getIsOn is read, and that result is what gets
			// saved to dataSource.
			soundsButton.update();
			renderer.dataSource.setIsSoundsOn(soundsButton.getIsOn());
		}
		else if(musicButton.getIsStateChanged())
		{
			musicButton.update();
			renderer.dataSource.setIsMusicOn(musicButton.getIsOn());
			
			// Music starts or stops at once, following the value just saved rather than waiting
			// for a screen change.
			if(renderer.dataSource.getIsMusicOn())
				renderer.soundManager.startBGSound();
			else
				renderer.soundManager.stopBGSound();
		}
	}
	
	public void onTouchEvent(MotionEvent event)
	{
		// Only touch releases are handled, and only while enabled is true; it starts true and is
		// cleared after about or close.
		if (enabled && event.getAction() == MotionEvent.ACTION_UP)
		{
			PointF touchPos = renderer.getScaledTouchLocation(event.getX(), event.getY());
			
			privacyPolicyButton.onTouchEvent(touchPos);
			aboutButton.onTouchEvent(touchPos);
			closeButton.onTouchEvent(touchPos);
			
			soundsButton.onTouchEvent(touchPos);
			musicButton.onTouchEvent(touchPos);
		}
	}
	
	public void draw(GameSurfaceRenderer renderer)
	{
		// Overlay first, then panel, then toggles, so each later draw sits on top; the invisible
		// areas draw nothing.
		trBackground.draw(renderer);
		background.draw(renderer);
		
		soundsButton.draw(renderer);
		musicButton.draw(renderer);
	}
	
	public void destroy()
	{
		BunchTextureLoader.unloadTextures(BunchTextureLoader.SETTINGS_POPUP_TEXTURES_PATH);
	}
}
