/*
 * Shows a modal help overlay made of a translucent full-screen layer, a popup image with an
 * animation, and an invisible OK hit area. Touch releases go to the OK area, and update turns a
 * hit into a one-frame isOkButtonPressed signal and disables the popup. All parts are laid out
 * from the popup's single position.
 */
package com.talvanor.knockdowntwo.screen;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.talvanor.knockdowntwo.BunchTextureLoader;
import com.talvanor.knockdowntwo.GameSurfaceRenderer;
import com.talvanor.knockdowntwo.component.screencomponent.Background;
import com.talvanor.knockdowntwo.component.screencomponent.HelpAnimation;
import com.talvanor.knockdowntwo.component.screencomponent.InvisibleButton;

public class HelpPopup extends Window
{
	private static final String TAG = "HelpPopup";
	
	/**
	 * True for only one update after OK is hit; the owner must check it during that frame.
	 */
	public boolean isOkButtonPressed = false;
	
	private HelpAnimation helpAnimation;
	private Background background;
	private Background trBackground;
	private InvisibleButton okButton;
	private GameSurfaceRenderer renderer;
	/**
	 * Anchor for every part of the popup. The OK area, for example, lands at (512, 304).
	 */
	private PointF position = new PointF(200.0f, 112.0f);

	public HelpPopup(GameSurfaceRenderer aRenderer)
	{
		renderer = aRenderer;
		
		//load Textures
		BunchTextureLoader.loadTextures(BunchTextureLoader.HELP_POPUP_TEXTURES_PATH);
		
		//create all object
		trBackground = new Background(new PointF(0.0f, 0.0f), "img/common/transparent_bg.png", new PointF(1024.0f, 512.0f), new PointF(800.0f, 480.0f));
		background = new Background(position, "img/help_popup/help_popup_bg.png", new PointF(512.0f, 256.0f), new PointF(512.0f, 256.0f));
		// Not drawn; it only tests touches against a 70 by 70 region over the popup image.
		okButton = new InvisibleButton(new PointF(position.x + 312.0f, position.y + 192.0f), new PointF(70.0f, 70.0f));
		helpAnimation = new HelpAnimation(new PointF(position.x + 0.0f, position.y + 27.0f));
	}
	
	@Override
	public void refreshTexture()
	{
		BunchTextureLoader.loadTextures(BunchTextureLoader.HELP_POPUP_TEXTURES_PATH);
		trBackground.refreshTexture();
		background.refreshTexture();
		helpAnimation.refreshTexture();
	}
	
	@Override
	public void update(float deltaTime)
	{
		isOkButtonPressed = false;
		
		if(okButton.getIsTouched())
		{
			okButton.reset();
			isOkButtonPressed = true;
			enabled = false;
		}
		
		helpAnimation.update(deltaTime);
	}
	
	@Override
	public void onTouchEvent(MotionEvent event)
	{
		if(enabled)
		{
			// Only the finger-up action is forwarded, so a press is counted only when the finger
			// is released.
			if(event.getAction() == MotionEvent.ACTION_UP)
			{
				//get the actual point where user touched on
				PointF touchPos = renderer.getScaledTouchLocation(event.getX(), event.getY());
				
				okButton.onTouchEvent(touchPos);
			}
		}
	}
	
	@Override
	public void draw(GameSurfaceRenderer renderer)
	{
		// The translucent layer is drawn first so that it dims whatever lies behind the popup.
		trBackground.draw(renderer);
		
		background.draw(renderer);
		
		helpAnimation.draw(renderer);
	}
	
	@Override
	public void destroy()
	{
		//unload textures
		BunchTextureLoader.unloadTextures(BunchTextureLoader.HELP_POPUP_TEXTURES_PATH);
	}	
}
