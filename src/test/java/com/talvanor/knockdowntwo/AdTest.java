/*
 * Checks where the banner sits and whether it shows as the game moves between screens and popups,
 * and when an interstitial comes at a level's end. Both ad views are read from the activity's
 * private fields. changeAdPosition posts to the UI thread, so GameDriver idles the main looper
 * after each frame before a check reads the layout.
 */
package com.talvanor.knockdowntwo;

import static com.talvanor.knockdowntwo.GameDriver.*;
import static org.junit.Assert.*;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.talvanor.knockdowntwo.screen.LevelTransitionPopup;
import com.talvanor.stubs.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 12: the banner follows screens and popups; an interstitial may show at a level's end. */
@RunWith(RobolectricTestRunner.class)
public class AdTest
{
	private static int gravity(GameDriver game)
	{
		View banner = get(game.activity, "adView");
		return ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity;
	}

	private static boolean bannerShown(GameDriver game)
	{
		return ((View) get(game.activity, "adView")).getVisibility() == View.VISIBLE;
	}

	@Test
	public void bannerMovesWithScreensAndPopupsAndHidesInPlay()
	{
		GameDriver game = new GameDriver();
		assertEquals(Gravity.BOTTOM | Gravity.START, gravity(game));
		// Back on the start screen opens the quit popup, and the following tap closes it again.
		game.back();
		assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, gravity(game));
		game.tap(615, 295);
		assertEquals(Gravity.BOTTOM | Gravity.START, gravity(game));

		// Level selection puts the banner at bottom-end. Opening level 1 shows its help popup with
		// the banner at top-centre, and closing help hides the banner for play.
		game.tap(600, 220);
		assertEquals(Gravity.BOTTOM | Gravity.END, gravity(game));
		game.tap(130, 70);
		assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, gravity(game));
		assertTrue(bannerShown(game));
		game.tap(547, 339);
		assertFalse(bannerShown(game));
	}

	@Test
	public void interstitialShowsAtALevelEndOnceLoadedAndFortySecondsPassedThenThePopup()
	{
		GameDriver game = GameDriver.inLevelOne();
		InterstitialAd ad = get(game.activity, "interstitialAd");

		// The first end finds no ad loaded: it asks for one and shows its popup at once.
		game.shoot(HIT_LEVEL_ONE);
		game.waitForPopup();
		assertEquals(LevelTransitionPopup.TYPE_SUCCEEDED, ((LevelTransitionPopup) get(game.renderer, "levelTransitionPopup")).getType());
		assertTrue(ad.isLoaded());

		// This tap closes the popup for another try. Then the last full-screen ad is moved 41 s
		// back, which passes the forty-second gap.
		game.tap(408, 326);
		set(game.renderer, "lastTimeOfFullScreenAd", System.currentTimeMillis() - 41000);
		game.shoot(HIT_LEVEL_ONE);
		game.waitForPopup();
		assertFalse(ad.isLoaded());
		assertEquals(LEVEL_END_OR_PAUSED, game.popup());
		assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, gravity(game));
	}
}
