package com.talvanor.knockdowntwo.component.screencomponent;

import android.graphics.PointF;

/**
 * Touch-only rectangle with no graphics. dimention is its width and height measured from position.
 */
public class InvisibleButton {
	private static final String TAG = "InvisibleButton";
	// Position
	private PointF position;
	private PointF dimention;
    // Touch states
    private boolean isTouched = false;
	
	/**
	 * @Description Constructor
	 */
	public InvisibleButton(PointF position, PointF dimention) {
		this.position = position;
		this.dimention = dimention;
	}
	
	/**
	 * @Description See if button is touched
	 * @return True if button is touched
	 */
	public boolean getIsTouched() {
		return this.isTouched;
	}
	
	/**
	 * @Description Reset state of button
	 */
	public void reset() {
		isTouched = false;
	}
	
	/**
	 * @Description Action performed for touch event
	 * @param location Location of touch event (relative to the screen)
	 */
	public void onTouchEvent(PointF location) {
				// Any event passed in counts, since there is no action filter. The bounds are
				// strict: with position.x = 10 and dimention.x = 50, a hit needs 10 < x < 60.
				if (location.x > position.x && location.x < position.x + dimention.x && 
					location.y > position.y && location.y < position.y + dimention.y) { //Location of the user click
					// Stays true until reset().
					this.isTouched = true;
				}
	}

}
