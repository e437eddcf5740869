/*
 * Opens level selection and checks that a locked level leaves the selection at -1, that a drag
 * turns the page only when it is long enough, and that level 1 opens play. It also checks that the
 * back button returns to the start screen.
 */
package com.talvanor.knockdowntwo;

import static com.talvanor.knockdowntwo.GameDriver.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 6: level selection with locks, paging and the back button. */
@RunWith(RobolectricTestRunner.class)
public class LevelSelectionTest
{
	@Test
	public void lockedLevelsDoNothingPagesTurnAndUnlockedLevelsPlay()
	{
		GameDriver game = new GameDriver();
		game.tap(600, 220);
		Object levels = get(game.renderer, "levelSelectionScreen");

		// Level 2 is locked on a fresh install, so this tap selects nothing.
		game.tap(260, 70);
		assertEquals(LEVELS, game.screen());
		assertEquals(-1, (int) get(levels, "selectedLevelIndex"));
		// A release snaps the page back in 0.3 s, and drags wait for that.
		game.seconds(0.5f);

		game.drag(600, 240, 500, 240);
		game.seconds(0.5f);
		assertEquals(1, (int) get(levels, "pageIndex"));
		// A 30-pixel drag keeps page 1, while a 100-pixel drag turns it.
		game.drag(300, 240, 330, 240);
		game.seconds(0.5f);
		assertEquals(1, (int) get(levels, "pageIndex"));
		game.drag(300, 240, 400, 240);
		game.seconds(0.5f);
		assertEquals(0, (int) get(levels, "pageIndex"));

		game.tap(130, 70);
		assertEquals(PLAY, game.screen());
	}

	@Test
	public void backButtonReturnsToTheStartScreen()
	{
		GameDriver game = new GameDriver();
		game.tap(600, 220);
		game.tap(58, 438);
		assertEquals(START, game.screen());
	}
}
