/*
 * Places a platform by position and size class, either static or dynamic. A dynamic platform
 * carries a MoveData path, and any platform can hold trees that the loader attaches after it.
 */
package com.talvanor.knockdowntwo.data;

import java.util.ArrayList;

public class PlatformData
{
	public static final int SIZE_TYPE_SMALL = 0;
	public static final int SIZE_TYPE_MEDIUM = 1;
	public static final int SIZE_TYPE_LARGE = 2;
	public static final int SIZE_TYPE_XLARGE = 3;
	public static final int SIZE_TYPE_XXLARGE = 4;
	
	public static final int BODY_TYPE_STATIC = 0;
	public static final int BODY_TYPE_DYNAMIC = 1;
	
	public float x;
	public float y;
	public int sizeType;
	public int bodyType = BODY_TYPE_STATIC;
	/**
	 * The XML loader sets this only for dynamic platforms and leaves it null on static ones.
	 */
	public MoveData moveData;
	public ArrayList<TreeData> trees = new ArrayList<TreeData>();
	
	/**
	 * This three-argument form always makes a static platform.
	 */
	public PlatformData(float aX, float aY, int aSizeType)
	{
		init(aX, aY, aSizeType, BODY_TYPE_STATIC);
	}
	
	public PlatformData(float aX, float aY, int aSizeType, int aBodyType)
	{
		init(aX, aY, aSizeType, aBodyType);
	}
	
	private void init(float aX, float aY, int aSizeType, int aBodyType)
	{
		x = aX;
		y = aY;
		sizeType = aSizeType;
		bodyType = aBodyType;
	}
}
