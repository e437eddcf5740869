/*
 * Checks that pausing freezes the credits scroll and the music even while frames keep coming, and
 * that focus loss lowers the music. It also checks that a new GL surface reloads the shown
 * textures without changing the screen or popup, and that a saved Bundle reaches the renderer.
 */
package com.talvanor.knockdowntwo;

import static com.talvanor.knockdowntwo.GameDriver.*;
import static org.junit.Assert.*;

import android.graphics.PointF;
import android.os.Bundle;

import com.talvanor.knockdowntwo.component.screencomponent.CreditDetails;
import com.talvanor.knockdowntwo.utils.TextureLoader;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 13: pause and resume, window focus, a new GL surface and the saved instance state. */
@RunWith(RobolectricTestRunner.class)
public class LifecycleTest
{
	@Test
	public void pauseStopsGameTimeAndMusicAndResumeRestartsThem()
	{
		GameDriver game = new GameDriver();
		game.tap(600, 315);
		game.tap(400, 338);
		// The PointF is held by reference, so later reads see the live position.
		PointF credits = ((CreditDetails) get(get(game.renderer, "creditScreen"), "creditDetails")).position;

		game.controller.pause();
		assertFalse(game.renderer.soundManager.bgSoundResumed);
		// Frames keep being drawn while paused, so an unchanged y shows that the renderer itself
		// stops game time.
		float y = credits.y;
		game.seconds(0.5f);
		assertEquals(y, credits.y, 0);

		game.controller.resume();
		game.seconds(0.5f);
		assertTrue(credits.y < y - 10);
		assertTrue(game.renderer.soundManager.bgSoundResumed);
	}

	@Test
	public void losingFocusLowersTheMusicUntilFocusReturns()
	{
		GameDriver game = new GameDriver();
		assertTrue(game.renderer.soundManager.bgSoundVolume);
		game.controller.windowFocusChanged(false);
		assertFalse(game.renderer.soundManager.bgSoundVolume);
		game.controller.windowFocusChanged(true);
		// The volume comes back on the next frame, not at the focus event.
		game.frames(1);
		assertTrue(game.renderer.soundManager.bgSoundVolume);
	}

	@Test
	public void aNewSurfaceReloadsTheTexturesOfWhatIsShown() throws Exception
	{
		GameDriver game = new GameDriver();
		game.tap(600, 220);
		game.tap(130, 70);
		java.lang.reflect.Field field = TextureLoader.class.getDeclaredField("textures");
		field.setAccessible(true);
		Map<?, ?> textures = (Map<?, ?>) field.get(null);
		Object before = textures.get("img/play_screen/ball.png");

		// A second onSurfaceCreated stands for a new GL context. The ball texture must get a new
		// id, and the help popup and common textures must be present again.
		game.renderer.onSurfaceCreated(null, null);
		assertNotEquals(before, textures.get("img/play_screen/ball.png"));
		assertTrue(textures.containsKey("img/help_popup/help_popup_sprite.png"));
		assertTrue(textures.containsKey("img/common/pause_button.png"));
		game.frames(2);
		assertEquals(PLAY, game.screen());
		assertEquals(HELP, game.popup());
	}

	@Test
	public void aSavedInstanceStateIsHandedToTheRenderer()
	{
		Bundle saved = new Bundle();
		// registerMedia comes first, as in GameDriver, so media players made during creation find
		// their media; create(saved) runs only onCreate.
		registerMedia();
		GameActivity activity = Robolectric.buildActivity(GameActivity.class).create(saved).get();
		assertSame(saved, activity.renderer.getBundle());
	}
}
