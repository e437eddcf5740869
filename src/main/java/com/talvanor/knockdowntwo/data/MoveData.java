/*
 * Describes a straight path between two points at a given speed; the constructor always sets
 * TYPE_LINEAR.
 */
package com.talvanor.knockdowntwo.data;

import android.graphics.PointF;

public class MoveData
{
	public static final int TYPE_LINEAR = 0;
	
	public int type;
	public PointF from;
	public PointF to;
	public float speed;	
	
	public MoveData(PointF aFrom, PointF aTo, float aSpeed)
	{
		type = TYPE_LINEAR;
		
		speed = aSpeed;
		from = aFrom;
		to = aTo;
	}
}
