/*
 * Shows a quit confirmation popup over a dimming overlay, and turns taps into one-frame yes and no
 * flags. onTouchEvent passes released touches, scaled by the renderer, to two invisible hit areas.
 * update then reads those areas, raises the matching flag for the owner and stops taking input.
 * Textures load in the constructor, reload in refreshTexture and are freed in destroy.
 */
package com.talvanor.knockdowntwo.screen;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.talvanor.knockdowntwo.BunchTextureLoader;
import com.talvanor.knockdowntwo.GameSurfaceRenderer;
import com.talvanor.knockdowntwo.component.screencomponent.Background;
import com.talvanor.knockdowntwo.component.screencomponent.InvisibleButton;

public class QuitPopup extends Window {
	private final static String TAG = "QuitPopup";
	
	private GameSurfaceRenderer renderer;
	
	/**
	 * Top-left corner of the panel; both button areas are offsets from it, so moving the popup
	 * moves them too.
	 */
	private PointF position = new PointF(150, 170);
	
	private Background trBackground;
	private Background background;
	private InvisibleButton yesButton;
	private InvisibleButton noButton;
	
	public boolean isYesButtonPressed = false;
	public boolean isNoButtonPressed = false;
	
	private boolean enabled = true;
	
	public QuitPopup(GameSurfaceRenderer renderer)
	{
		this.renderer = renderer;
		
		BunchTextureLoader.loadTextures(BunchTextureLoader.QUIT_POPUP_TEXTURES_PATH);
		
		trBackground = new Background(new PointF(0, 0), "img/common/transparent_bg.png", new PointF(1024, 512), new PointF(800, 480));
		
		background = new Background(position, "img/quit_popup/quit_popup_bg.png", new PointF(512, 256), new PointF(512, 256));
		
		// With the panel at (150, 170), the yes area starts at (140, 250) and the no area at (572,
		// 250), each 90 by 90.
		yesButton = new InvisibleButton(new PointF(position.x - 10, position.y + 80), new PointF(90, 90) );
		noButton = new InvisibleButton(new PointF(position.x + 422, position.y + 80), new PointF(90, 90) );
	}
	
	public void refreshTexture()
	{
		BunchTextureLoader.loadTextures(BunchTextureLoader.QUIT_POPUP_TEXTURES_PATH);
		
		trBackground.refreshTexture();
		background.refreshTexture();
	}
	
	public void update(float delta)
	{
		// The flags are cleared every frame, so they are true only for the update that saw the
		// touch; the owner must check them right after calling update.
		isYesButtonPressed = false;
		isNoButtonPressed = false;
		
		if(yesButton.getIsTouched())
		{
			isYesButtonPressed = true;
			
			// Once either answer is taken, onTouchEvent ignores later touches.
			enabled = false;
			
			yesButton.reset();
		}
		
		if(noButton.getIsTouched())
		{
			isNoButtonPressed = true;
			
			enabled = false;
			
			noButton.reset();
		}
	}
	
	public void onTouchEvent(MotionEvent event)
	{
		if (enabled && event.getAction() == MotionEvent.ACTION_UP)
		{
			PointF touchPos = renderer.getScaledTouchLocation(event.getX(), event.getY());
			
			yesButton.onTouchEvent(touchPos);
			noButton.onTouchEvent(touchPos);
		}
	}
	
	public void draw(GameSurfaceRenderer renderer)
	{
		trBackground.draw(renderer);
		background.draw(renderer);
	}
	
	public void destroy()
	{
		BunchTextureLoader.unloadTextures(BunchTextureLoader.QUIT_POPUP_TEXTURES_PATH);
	}
}
