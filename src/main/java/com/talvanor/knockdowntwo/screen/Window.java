/*
 * Base for screens and popups: it holds the enabled flag and an alpha value, and gives empty
 * defaults for the lifecycle methods that subclasses override.
 */
package com.talvanor.knockdowntwo.screen;

import android.view.MotionEvent;

import com.talvanor.knockdowntwo.GameSurfaceRenderer;

public class Window {
	protected boolean enabled = false;
	protected float alpha = 0;
	
	public boolean getEnabled()
	{
		return enabled;
	}
	
	public void setEnabled(boolean value)
	{
		enabled = value;
	}
	
	public void refreshTexture()
	{
		
	}
	
	public void update(float delta)
	{
		
	}
	
	public void onTouchEvent(MotionEvent event)
	{
		
	}
	
	public void draw(GameSurfaceRenderer renderer)
	{
		
	}
	
	public void destroy()
	{
		
	}
}
