/*
 * Places one tree by position and size class. The loader adds it to the platform parsed just
 * before it, and unknown size names become SIZE_TYPE_SMALL.
 */
package com.talvanor.knockdowntwo.data;

public class TreeData
{
	public static final int SIZE_TYPE_SMALL = 0;
	public static final int SIZE_TYPE_MEDIUM = 1;
	public static final int SIZE_TYPE_LARGE = 2;
	public static final int SIZE_TYPE_XLARGE = 3;
	public static final int SIZE_TYPE_XXLARGE = 4;
	
	public float x;
	public float y;
	public int sizeType;
	
	public TreeData(float aX, float aY, int aSizeType)
	{
		x = aX;
		y = aY;
		sizeType = aSizeType;
	}
}
