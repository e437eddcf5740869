package com.talvanor.knockdowntwo.data;

/**
 * type is the parsed colour: 0 default, 1 green, 2 yellow.
 */
public class BoxData
{
	public float x;
	public float y;
	public int type;
	
	public BoxData(float aX, float aY, int aType)
	{
		x = aX;
		y = aY;
		type = aType;
	}
}
