/*
 * Covers launch, the start screen's buttons, the quit and settings popups and the credits screen.
 * It reads the renderer's private state and Robolectric's shadows of MediaPlayer and of the
 * activity's started intents. musicPlaying counts only the STARTED state, so a paused, stopped or
 * released player reads as silent.
 */
package com.talvanor.knockdowntwo;

import static com.talvanor.knockdowntwo.GameDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.PointF;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.talvanor.knockdowntwo.component.screencomponent.CreditDetails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Jobs 1 to 5: launch, start screen, quit popup, settings popup and credits. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest
{
	private static boolean musicPlaying(GameDriver game)
	{
		MediaPlayer player = get(game.renderer.soundManager, "mediaPlayer");
		return shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED;
	}

	@Test
	public void launchShowsTheStartScreenWithLevelsSavedDataAndMusic()
	{
		GameDriver game = new GameDriver();

		ViewGroup content = game.activity.findViewById(android.R.id.content);
		// The content's first child is the FrameLayout from onCreate, and the GL view is that
		// layout's first child because it was added before the banner.
		assertTrue(((ViewGroup) content.getChildAt(0)).getChildAt(0) instanceof GLSurfaceView);
		assertEquals(START, game.screen());
		// A fresh install has 16 levels, with only the first one unlocked.
		assertEquals(16, game.renderer.dataSource.levels.size());
		assertFalse(game.renderer.dataSource.levels.get(0).isLocked);
		assertTrue(game.renderer.dataSource.levels.get(1).isLocked);
		assertTrue(musicPlaying(game));
	}

	@Test
	public void startScreenButtonsOpenLevelsSettingsAndTheStore()
	{
		GameDriver game = new GameDriver();
		// This button starts a view intent with the market scheme, and getNextStartedActivity
		// takes it off the queue.
		game.tap(600, 390);
		Intent store = shadowOf(game.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market", store.getData().getScheme());

		game.tap(600, 315);
		assertEquals(SETTINGS, game.popup());
		game.tap(614, 118);
		assertEquals(NO_POPUP, game.popup());

		game.tap(600, 220);
		assertEquals(LEVELS, game.screen());
	}

	@Test
	public void backOpensTheQuitPopupWhoseNoReturnsAndYesFinishes()
	{
		GameDriver game = new GameDriver();
		game.back();
		assertEquals(QUIT, game.popup());
		game.tap(615, 295);
		assertEquals(NO_POPUP, game.popup());
		assertEquals(START, game.screen());

		// With the music turned off first, Yes still releases the player.
		MediaPlayer player = get(game.renderer.soundManager, "mediaPlayer");
		// Opens settings and turns the music off. The first Back closes settings, the second opens
		// the quit popup, and the tap that follows answers Yes.
		game.tap(600, 315);
		game.tap(490, 233);
		game.back();
		game.back();
		game.tap(185, 295);
		assertTrue(game.activity.isFinishing());
		// bgSoundPrepared being false and the END state show that the player was released even
		// though the music was already off.
		assertFalse(game.renderer.soundManager.bgSoundPrepared);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}

	@Test
	public void settingsTogglesAreSavedAndMusicStopsAndStartsAgain()
	{
		GameDriver game = new GameDriver();
		game.tap(600, 315);
		game.tap(490, 195);
		game.tap(490, 233);
		assertFalse(game.renderer.dataSource.getIsSoundsOn());
		assertFalse(game.renderer.dataSource.getIsMusicOn());
		assertFalse(musicPlaying(game));
		// playSound returns 0 while sounds are off.
		assertEquals(0, game.renderer.soundManager.playSound(game.renderer.soundManager.buttonSoundID));

		game.tap(490, 233);
		assertTrue(musicPlaying(game));

		game.tap(400, 285);
		assertEquals("https", shadowOf(game.activity).getNextStartedActivity().getData().getScheme());
		game.back();
		assertEquals(NO_POPUP, game.popup());

		// A second driver in the same test reads the saved settings back: sounds still off and
		// music on again.
		GameDriver restarted = new GameDriver();
		assertFalse(restarted.renderer.dataSource.getIsSoundsOn());
		assertTrue(restarted.renderer.dataSource.getIsMusicOn());
	}

	@Test
	public void creditsScrollByThemselvesWrapAndFollowDrags()
	{
		GameDriver game = new GameDriver();
		game.tap(600, 315);
		game.tap(400, 338);
		assertEquals(CREDIT, game.screen());

		Object credits = get(game.renderer, "creditScreen");
		PointF position = ((CreditDetails) get(credits, "creditDetails")).position;
		// The credits scroll upward by themselves, so y falls over time.
		float start = position.y;
		game.seconds(1);
		assertTrue(position.y < start);

		float before = position.y;
		game.touch(MotionEvent.ACTION_DOWN, 400, 200);
		game.touch(MotionEvent.ACTION_MOVE, 400, 260);
		// A 60-pixel drag downward moves the credits exactly 60 pixels.
		assertEquals(before + 60, position.y, 0.01f);
		game.touch(MotionEvent.ACTION_UP, 400, 260);

		// Placed far above, the list wraps round to a y past 400 within half a second.
		position.y = -1141;
		game.seconds(0.5f);
		assertTrue(position.y > 400);

		game.tap(58, 438);
		assertEquals(START, game.screen());
	}
}
