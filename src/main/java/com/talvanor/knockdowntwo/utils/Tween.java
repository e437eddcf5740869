package com.talvanor.knockdowntwo.utils;

/**
 * Moves every value of start to the matching value of end over durationMs. Type 2 eases out; any
 * other type is linear.
 */
public class Tween
{
	public float[] positions;
	public boolean isMotionFinished = false;

	private float[] start;
	private float[] end;
	private int duration;
	private int type;
	private int elapsed = 0;

	public Tween(float[] start, float[] end, int durationMs, int type)
	{
		this.start = start;
		this.end = end;
		this.duration = durationMs;
		this.type = type;
		positions = start.clone();
	}

	public void update(int elapsedMs)
	{
		elapsed += elapsedMs;
		float t = Math.min(1.0f, elapsed / (float) duration);
		if (type == 2)
			t = t * (2.0f - t);
		for (int i = 0; i < positions.length; i++)
			positions[i] = start[i] + (end[i] - start[i]) * t;
		if (elapsed >= duration)
		{
			// Land exactly on the end values.
			positions = end.clone();
			isMotionFinished = true;
		}
	}
}
