/*
 * Shows a scrolling credits panel over a background, with a back button. onTouchEvent only records
 * which touch action happened, and update consumes those flags once per frame. While the finger is
 * down the panel follows the drag; otherwise it scrolls on its own. Textures are loaded in the
 * constructor and again in refreshTexture, and unloaded in destroy.
 */
package com.talvanor.knockdowntwo.screen;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.talvanor.knockdowntwo.BunchTextureLoader;
import com.talvanor.knockdowntwo.GameSurfaceRenderer;
import com.talvanor.knockdowntwo.component.screencomponent.Background;
import com.talvanor.knockdowntwo.component.screencomponent.CreditDetails;
import com.talvanor.knockdowntwo.component.screencomponent.InnockButton;

public class CreditScreen extends Window
{
	private static final String TAG = "CreditScreen";

	/**
	 * Stays true for just one update after the back button is touched; the next update clears it.
	 */
	public boolean isBackButtonPressed = false; 
	
	private CreditDetails creditDetails;
	private Background background;
	private InnockButton backButton;
	private GameSurfaceRenderer renderer;
    /**
     * Units per second. With deltaTime 0.02 the panel's y drops by 1 each frame.
     */
    private float detailsMoveSpeed = -50.0f;
    /**
     * Set on touch down and cleared on touch up. It pauses the automatic scroll while the user
     * drags.
     */
    private boolean movingByUser = false;
    private float lastTouchY;
    
    private boolean isActionDown = false;
	private boolean isActionUp = false;
	private boolean isActionMove = false;
	private PointF touchPoint;

	public CreditScreen(GameSurfaceRenderer aRenderer)
	{
		renderer = aRenderer;
		
		//load Textures
		BunchTextureLoader.loadTextures(BunchTextureLoader.CREDIT_SCREEN_TEXTURES_PATH);
		
		//create all object
		background = new Background(new PointF(0.0f, 0.0f), "img/credit_screen/credit_screen_bg.png", new PointF(1024.0f, 512.0f), new PointF(800.0f, 480.0f));
		backButton = new InnockButton(20.0f, 400.0f, "img/common/back_button.png", new RectF(0.0f, 0.0f, 128.0f, 128.0f), new RectF(0.0f, 0.0f, 76.0f, 76.0f));
		creditDetails = new CreditDetails(new PointF(144.0f, 176.0f));
	}
	
	@Override
	public void refreshTexture()
	{
		BunchTextureLoader.loadTextures(BunchTextureLoader.CREDIT_SCREEN_TEXTURES_PATH);
		background.refreshTexture();
		backButton.refreshTexture();
		creditDetails.refreshTexture();
	}
	
	@Override
	public void update(float deltaTime)
	{		
		isBackButtonPressed = false;
		//update button
		if(backButton.getIsTouched())
		{
			backButton.reset();
			isBackButtonPressed = true;
			// Disabling makes onTouchEvent ignore further touches on this screen.
			enabled = false;
		}
		
		// Only one action is handled per frame, with down taking priority over move and move over
		// up. If several arrive before an update, the lower-priority ones wait for later frames.
		if(isActionDown)
		{
			isActionDown = false;
	        lastTouchY = touchPoint.y;
	        movingByUser = true;	        
		}
        else if(isActionMove)
        {
        	isActionMove = false;
	        float dy = touchPoint.y - lastTouchY;
	        
	        // Wraps around instead of clamping. Dragging past the bottom edge moves the panel to
	        // just above the top, and dragging past the top moves it back to the bottom.
	        if(creditDetails.position.y + dy > GameSurfaceRenderer.GAME_SCREEN_HEIGHT)
	        	creditDetails.position.y = -creditDetails.height;
	        else if(creditDetails.position.y + dy < -creditDetails.height)
	        	creditDetails.position.y = GameSurfaceRenderer.GAME_SCREEN_HEIGHT;
	        	
	        else
	        	creditDetails.position.y += dy;
	        
	        lastTouchY = touchPoint.y;
        }
        else if(isActionUp)
        {
        	isActionUp = false;
	        movingByUser = false;
        }
        	
        
        // Once the panel is entirely above the top edge it restarts from the bottom, so the
        // credits loop.
        if(!movingByUser)
		{
	        creditDetails.position.y += detailsMoveSpeed * deltaTime;
	        if(creditDetails.position.y < -creditDetails.height)
	        	creditDetails.position.y = GameSurfaceRenderer.GAME_SCREEN_HEIGHT;
		}
	}
	
	@Override
	public void onTouchEvent(MotionEvent event)
	{
		if(!enabled)
			return;
		
		//get the actual point where user touched on
		touchPoint = renderer.getScaledTouchLocation(event.getX(), event.getY());
		
		//update button
		backButton.onTouchEvent(event.getAction(), touchPoint);
		
		switch(event.getAction())
		{
			
		case MotionEvent.ACTION_DOWN:
			isActionDown = true;
			break;
			
        case MotionEvent.ACTION_UP:
        	isActionUp = true;
        	break;
        	
        case MotionEvent.ACTION_MOVE:
        	isActionMove = true;
			break;        	
		}
	}
	
	@Override
	public void draw(GameSurfaceRenderer renderer)
	{
		background.draw(renderer);
		
		creditDetails.draw(renderer);
		
		backButton.draw(renderer);
	}
	
	@Override
	public void destroy()
	{
		//unload textures
		BunchTextureLoader.unloadTextures(BunchTextureLoader.CREDIT_SCREEN_TEXTURES_PATH);
	}	
}
