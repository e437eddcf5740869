/*
 * Shows the title screen and turns taps on three hit areas into actions. Play and settings raise
 * one-frame flags for the owner, while the third opens a store search in another app. onTouchEvent
 * scales and forwards touch releases, and update reads them. The screen uses the inherited enabled
 * field, which starts false, so it ignores touches until the owner calls setEnabled(true).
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

public class StartScreen extends Window {
	private final static String TAG = "StartScreen";
	
	private GameSurfaceRenderer renderer;
	
	private Background background;
	private InvisibleButton playButton;
	private InvisibleButton settingsButton;
	private InvisibleButton moreGamesButton;
	
	public boolean isPlayButtonPressed = false;
	public boolean isSettingsButtonPressed = false;
	
	public StartScreen(GameSurfaceRenderer renderer)
	{
		this.renderer = renderer;
		
		BunchTextureLoader.loadTextures(BunchTextureLoader.START_SCREEN_TEXTURES_PATH);
		
		background = new Background(new PointF(0, 0), "img/start_screen/start_screen_bg.png", new PointF(1024, 512), new PointF(800, 480));
		
		// Positions are in the same scaled space that getScaledTouchLocation returns; the play
		// area starts at (507, 179) and is 200 by 80.
		playButton = new InvisibleButton(new PointF(507, 179), new PointF(200, 80) );
		settingsButton = new InvisibleButton(new PointF(522, 283), new PointF(164, 64) );
		moreGamesButton = new InvisibleButton(new PointF(524, 361), new PointF(164, 60) );
	}
	
	public void refreshTexture()
	{
		BunchTextureLoader.loadTextures(BunchTextureLoader.START_SCREEN_TEXTURES_PATH);
		
		background.refreshTexture();
	}
	
	public void update(float delta)
	{
		// Cleared every frame. The checks below are independent, so both flags can be true in one
		// update if both areas were touched.
		isPlayButtonPressed = false;
		isSettingsButtonPressed = false;
		
		if(playButton.getIsTouched())
		{
			isPlayButtonPressed = true;
			
			// After play or settings, the screen takes no more touches until the owner enables it
			// again.
			enabled = false;
			
			playButton.reset();
		}
		
		if(settingsButton.getIsTouched())
		{
			isSettingsButtonPressed = true;
			
			enabled = false;
			
			settingsButton.reset();
		}
		
		if(moreGamesButton.getIsTouched())
		{
			// The store link leaves enabled as it is, and a failed launch is only logged, so the
			// screen stays usable.
			moreGamesButton.reset();
			
			Uri marketUri = Uri.parse("market://search?q=pub:Sample Studio");
		    Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
			try
			{
				renderer.context.startActivity(marketIntent);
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
	}
	
	public void onTouchEvent(MotionEvent event)
	{
		if (enabled && event.getAction() == MotionEvent.ACTION_UP)
		{
			PointF touchPos = renderer.getScaledTouchLocation(event.getX(), event.getY());
			
			playButton.onTouchEvent(touchPos);
			settingsButton.onTouchEvent(touchPos);
			moreGamesButton.onTouchEvent(touchPos);
		}
	}
	
	public void draw(GameSurfaceRenderer renderer)
	{
		background.draw(renderer);
	}
	
	public void destroy()
	{
		BunchTextureLoader.unloadTextures(BunchTextureLoader.START_SCREEN_TEXTURES_PATH);
	}
}
