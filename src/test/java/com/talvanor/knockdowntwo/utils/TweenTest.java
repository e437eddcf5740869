/*
 * Checks a two-value tween: both values are past halfway at half the time, then land exactly on
 * their ends once elapsed time passes the 500 duration.
 */
package com.talvanor.knockdowntwo.utils;

import static org.junit.Assert.*;

import org.junit.Test;

public class TweenTest
{
	@Test
	public void easesOutAndLandsOnTheEndValues()
	{
		Tween tween = new Tween(new float[] { 0, 100 }, new float[] { 100, 0 }, 500, 2);
		tween.update(250);
		assertTrue(tween.positions[0] > 50);
		assertTrue(tween.positions[1] < 50);
		assertFalse(tween.isMotionFinished);

		// update adds time, so 250 + 300 = 550, which is past 500.
		tween.update(300);
		assertArrayEquals(new float[] { 100, 0 }, tween.positions, 0);
		assertTrue(tween.isMotionFinished);
	}
}
