/*
 * Records the type of one ball; the XML loader in DataSource assigns TYPE_NORMAL to every ball.
 */
package com.talvanor.knockdowntwo.data;

public class BallData
{
	public static final int TYPE_NORMAL = 0;
	
	public int type;
	
	public BallData(int aType)
	{
		type = aType;
	}
}
