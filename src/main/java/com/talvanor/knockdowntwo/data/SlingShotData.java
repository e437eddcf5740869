/*
 * Holds the slingshot's x, y and forceTimes, read in that attribute order from a slingShot tag.
 */
package com.talvanor.knockdowntwo.data;

public class SlingShotData
{
	public float x;
	public float y;
	public float forceTimes;
	
	public SlingShotData(float aX, float aY, float aForceTimes)
	{
		x = aX;
		y = aY;
		forceTimes = aForceTimes;
	}
}
