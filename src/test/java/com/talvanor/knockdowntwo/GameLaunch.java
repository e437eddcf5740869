package com.talvanor.knockdowntwo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: launches GameActivity and draws the game for a few seconds, printing its log. Run it
 * with mvn -q test -Dtest=GameLaunch.
 */
@RunWith(RobolectricTestRunner.class)
public class GameLaunch
{
	@Test
	public void launch()
	{
		ShadowLog.stream = System.out;
		new GameDriver().seconds(3);
	}
}
