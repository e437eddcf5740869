/*
 * Plays levels through GameDriver and checks shooting, earning and saving stars, misses and
 * failure, pan and zoom, pausing, help and the level end popups. The helpers read the renderer's
 * private fields and ask Robolectric's SoundPool shadow whether a raw resource was played. They
 * also open the SharedPreferences file named by R.string.savedPref, which the game writes its
 * progress to.
 */
package com.talvanor.knockdowntwo;

import static com.talvanor.knockdowntwo.GameDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.media.SoundPool;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.talvanor.knockdowntwo.component.playcomponent.BallInHandContainer;
import com.talvanor.knockdowntwo.screen.LevelTransitionPopup;
import com.talvanor.knockdowntwo.screen.PlayScreen;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 7 to 11: playing a level, pan and zoom, pause, help and the level end popups. */
@RunWith(RobolectricTestRunner.class)
public class PlayTest
{
	private static LevelTransitionPopup popup(GameDriver game)
	{
		return get(game.renderer, "levelTransitionPopup");
	}

	private static boolean played(GameDriver game, int sound)
	{
		SoundPool pool = get(game.renderer.soundManager, "soundPool");
		return shadowOf(pool).wasResourcePlayed(sound);
	}

	private static PlayScreen playScreen(GameDriver game)
	{
		return get(game.renderer, "playScreen");
	}

	private static SharedPreferences prefs()
	{
		Context app = RuntimeEnvironment.getApplication();
		return app.getSharedPreferences(app.getString(R.string.savedPref), Context.MODE_PRIVATE);
	}

	@Test
	public void levelOneCompletesWithOneShotSavingStarsAndUnlockingLevelTwo()
	{
		GameDriver game = GameDriver.inLevelOne();
		// Held without release, the full pull shows ten trajectory dots.
		game.pull(HIT_LEVEL_ONE);
		assertEquals(10, ((List<?>) get(playScreen(game), "trajectoryDots")).size());
		// The UP position does not aim; the ball launches from the pull already made.
		game.touch(MotionEvent.ACTION_UP, 0, 0);
		assertTrue(played(game, R.raw.ball_throw_sound));

		game.waitForPopup();
		assertEquals(LevelTransitionPopup.TYPE_SUCCEEDED, popup(game).getType());
		assertTrue(played(game, R.raw.ball_hit_box_sound));
		assertTrue(played(game, R.raw.level_completed));
		// One shot earns three stars, saved under "level0", and level 2 unlocks with
		// lastOpenLevelIndex 1 saved.
		assertEquals(3, game.renderer.dataSource.levels.get(0).starCount);
		assertFalse(game.renderer.dataSource.levels.get(1).isLocked);
		assertEquals(3, prefs().getInt("level0", 0));
		assertEquals(1, prefs().getInt("lastOpenLevelIndex", 0));
	}

	@Test
	public void aMissUsesABallFromTheRowAndCostsAStarAndUsingAllFails()
	{
		GameDriver game = GameDriver.inLevelOne();
		Object row = get(playScreen(game), "bhContainer");
		game.shoot(MISS);
		game.seconds(1.5f);
		// After one miss, one ball is left in the row and another is ready to shoot, so three
		// misses use up the level's balls.
		assertEquals(1, ((List<?>) get(row, "ballsInHand")).size());
		assertNotNull(get(playScreen(game), "ballToShoot"));

		game.shoot(MISS);
		game.seconds(1.5f);
		game.shoot(MISS);
		game.waitForPopup();
		assertEquals(LevelTransitionPopup.TYPE_FAILED, popup(game).getType());
		assertTrue(played(game, R.raw.level_lost));

		// This tap on the failed popup closes it for another try. One miss followed by a hit then
		// earns two stars, one fewer than a clean win.
		game.tap(498, 326);
		assertEquals(NO_POPUP, game.popup());
		game.seconds(1.5f);
		game.shoot(MISS);
		game.seconds(1.5f);
		game.shoot(HIT_LEVEL_ONE);
		game.waitForPopup();
		assertEquals(2, playScreen(game).successStar);
		assertEquals(2, game.renderer.dataSource.levels.get(0).starCount);
	}

	@Test
	public void dragAndPinchPanAndZoomWhileNotAiming()
	{
		// Saving lastOpenLevelIndex 1 before launch unlocks level 2, so the tap that did nothing
		// in LevelSelectionTest now opens it, at scale 0.8.
		prefs().edit().putInt("lastOpenLevelIndex", 1).commit();
		GameDriver game = new GameDriver();
		game.tap(600, 220);
		game.tap(260, 70);
		assertEquals(0.8f, PlayScreen.poScale, 0.001f);

		pinch(game, 1);
		assertEquals(1.0f, PlayScreen.poScale, 0.001f);
		// The pivot after the first pinch is kept, to compare with the pinch on the larger
		// surface.
		PointF pivot = new PointF(PlayScreen.poRegPoint.x, PlayScreen.poRegPoint.y);

		float x = PlayScreen.poRegPoint.x;
		game.drag(500, 100, 450, 100);
		// A 50-pixel drag to the left moves the offset 50 to the left, but not past -200.
		assertEquals(Math.max(-200, x - 50), PlayScreen.poRegPoint.x, 1);

		// After a restart, the same pinch on a surface twice the size pivots on the same game point.
		game.tap(756, 48);
		game.tap(408, 326);
		// At 1600x960 every touch spans twice the pixels, so equal scale and offset show that
		// touches are scaled to game coordinates.
		game.renderer.onSurfaceChanged(null, 1600, 960);
		game.frames(1);
		pinch(game, 2);
		assertEquals(1.0f, PlayScreen.poScale, 0.001f);
		assertEquals(pivot.x, PlayScreen.poRegPoint.x, 1);
		assertEquals(pivot.y, PlayScreen.poRegPoint.y, 1);
	}

	/** Spreads two fingers from the centre of a surface of size times 800x480. */
	private static void pinch(GameDriver game, float size)
	{
		long now = SystemClock.uptimeMillis();
		MotionEvent.PointerProperties[] ids = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		ids[1].id = 1;
		for (int step = 0; step <= 6; step++)
		{
			// The half gap grows from 60 to 240 pixels in steps of 30, times size, so the fingers
			// spread from 120 to 480 pixels apart.
			float half = (60 + step * 30) * size;
			MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
			at[0].x = 400 * size - half;
			at[1].x = 400 * size + half;
			at[0].y = at[1].y = 240 * size;
			int action = step == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			// At step 1 the second finger goes down, with its pointer index 1 shifted into the
			// action, before the first two-finger MOVE.
			if (step == 1)
				game.activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
			// Event times advance 20 ms a step, and step 0 carries only the first finger.
			game.activity.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 20, action, step == 0 ? 1 : 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
			game.frames(1);
		}
		game.touch(MotionEvent.ACTION_UP, 580 * size, 240 * size);
	}

	@Test
	public void theRowCanGiveItsLastTwoBallsWithinOneSlide()
	{
		GameDriver game = GameDriver.inLevelOne();
		BallInHandContainer row = get(playScreen(game), "bhContainer");
		// Both balls leave within one slide, and two frames later the row is empty.
		row.removeFirstBall();
		row.removeFirstBall();
		game.frames(2);
		assertEquals(0, ((List<?>) get(row, "ballsInHand")).size());
	}

	@Test
	public void pauseButtonBackAndFocusLossOpenThePausedPopup()
	{
		GameDriver game = GameDriver.inLevelOne();
		// The pause button opens the paused popup, and the following tap resumes play.
		game.tap(756, 48);
		assertEquals(LevelTransitionPopup.TYPE_PAUSED, popup(game).getType());
		game.tap(563, 312);
		assertEquals(NO_POPUP, game.popup());
		assertEquals(PlayScreen.LEVEL_STATUS_RUNNING, playScreen(game).getLevelStatus());

		game.back();
		assertEquals(LevelTransitionPopup.TYPE_PAUSED, popup(game).getType());
		game.tap(408, 326);
		assertEquals(NO_POPUP, game.popup());

		// Losing and regaining focus during play leaves the paused popup open; the next tap goes
		// to level selection.
		game.controller.windowFocusChanged(false);
		game.frames(2);
		game.controller.windowFocusChanged(true);
		game.frames(2);
		assertEquals(LevelTransitionPopup.TYPE_PAUSED, popup(game).getType());
		game.tap(258, 326);
		assertEquals(LEVELS, game.screen());
	}

	@Test
	public void helpOpensPausedOnLevelOneAndFromThePausedPopup()
	{
		// Level 1 opens with help shown and the level paused until help closes.
		GameDriver game = new GameDriver();
		game.tap(600, 220);
		game.tap(130, 70);
		assertEquals(HELP, game.popup());
		assertEquals(PlayScreen.LEVEL_STATUS_PAUSED, playScreen(game).getLevelStatus());
		game.tap(547, 339);
		assertEquals(PlayScreen.LEVEL_STATUS_RUNNING, playScreen(game).getLevelStatus());

		game.tap(756, 48);
		// From the paused popup this tap opens help, and closing help returns straight to running
		// play.
		game.tap(413, 249);
		assertEquals(HELP, game.popup());
		game.tap(547, 339);
		assertEquals(NO_POPUP, game.popup());
		assertEquals(PlayScreen.LEVEL_STATUS_RUNNING, playScreen(game).getLevelStatus());
	}

	@Test
	public void completedPopupNextLoadsTheNextLevel()
	{
		GameDriver game = GameDriver.inLevelOne();
		game.shoot(HIT_LEVEL_ONE);
		game.waitForPopup();
		// Next on the completed popup loads level index 1, back at scale 0.8.
		game.tap(563, 312);
		assertEquals(NO_POPUP, game.popup());
		assertEquals(1, (int) get(game.renderer, "levelIndex"));
		assertEquals(0.8f, PlayScreen.poScale, 0.001f);
	}

	@Test
	public void theLastLevelCompletedHasNoNextButton()
	{
		GameDriver game = new GameDriver();
		// Index 15 is the 16th and last level, so of these two only index 14 gets a next button.
		assertNotNull(get(new LevelTransitionPopup(game.renderer, LevelTransitionPopup.TYPE_SUCCEEDED, 14, 3), "nextButton"));
		assertNull(get(new LevelTransitionPopup(game.renderer, LevelTransitionPopup.TYPE_SUCCEEDED, 15, 3), "nextButton"));
	}
}
