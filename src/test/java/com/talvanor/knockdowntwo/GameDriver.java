package com.talvanor.knockdowntwo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Runs GameActivity under Robolectric and plays the GL thread's part: it creates the surface at
 * 800x480 and draws frames through the renderer. Touches and Back go to the activity as a device
 * sends them.
 */
class GameDriver
{
	// The renderer's screen and popup indexes.
	static final int START = 1, CREDIT = 2, LEVELS = 3, PLAY = 4;
	static final int NO_POPUP = 0, LEVEL_END_OR_PAUSED = 1, QUIT = 2, HELP = 3, SETTINGS = 4;
	// Level 1's slingshot centre on screen, and the pull that knocks its box off.
	static final float SLING_X = 113, SLING_Y = 317;
	static final double HIT_LEVEL_ONE = 147.5, MISS = 0;

	final ActivityController<GameActivity> controller;
	final GameActivity activity;
	final GameSurfaceRenderer renderer;

	GameDriver()
	{
		registerMedia();
		controller = Robolectric.buildActivity(GameActivity.class).setup().windowFocusChanged(true);
		activity = controller.get();
		renderer = activity.renderer;
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, GameSurfaceRenderer.GAME_SCREEN_WIDTH, GameSurfaceRenderer.GAME_SCREEN_HEIGHT);
		frames(2);
	}

	/** Launches the game and opens level 1, closing the help popup that opens with it. */
	static GameDriver inLevelOne()
	{
		GameDriver game = new GameDriver();
		game.tap(600, 220);
		game.tap(130, 70);
		game.tap(547, 339);
		return game;
	}

	/**
	 * The host's part: Robolectric's MediaPlayer plays only media it has been told about. Once
	 * its media is set, a player refuses calls in the wrong state, as a device does.
	 */
	static void registerMedia()
	{
		ShadowMediaPlayer[] made = new ShadowMediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((player, shadow) -> made[0] = shadow);
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			made[0].setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
			return new ShadowMediaPlayer.MediaInfo(2000, 0);
		});
	}

	int screen()
	{
		return get(renderer, "screenIndex");
	}

	int popup()
	{
		return get(renderer, "popupIndex");
	}

	static void set(Object target, String name, Object value)
	{
		try
		{
			Field field = target.getClass().getDeclaredField(name);
			field.setAccessible(true);
			field.set(target, value);
		}
		catch (ReflectiveOperationException e)
		{
			throw new AssertionError(e);
		}
	}

	/** Reads a private field, for what the game shows only through GL. */
	@SuppressWarnings("unchecked")
	static <T> T get(Object target, String name)
	{
		try
		{
			Field field = target.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return (T) field.get(target);
		}
		catch (ReflectiveOperationException e)
		{
			throw new AssertionError(e);
		}
	}

	void frames(int count)
	{
		for (int i = 0; i < count; i++)
		{
			renderer.onDrawFrame(null);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	void seconds(float seconds)
	{
		frames((int) (seconds * 60));
	}

	void touch(int action, float x, float y)
	{
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		activity.dispatchTouchEvent(event);
		event.recycle();
		frames(1);
	}

	void tap(float x, float y)
	{
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		frames(2);
	}

	void drag(float fromX, float fromY, float toX, float toY)
	{
		touch(MotionEvent.ACTION_DOWN, fromX, fromY);
		for (int i = 1; i <= 5; i++)
			touch(MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 5, fromY + (toY - fromY) * i / 5);
		touch(MotionEvent.ACTION_UP, toX, toY);
		frames(2);
	}

	/** Pulls level 1's slingshot, drawn at scale 1, full length towards angleDegrees. */
	void pull(double angleDegrees)
	{
		touch(MotionEvent.ACTION_DOWN, SLING_X, SLING_Y);
		touch(MotionEvent.ACTION_MOVE, SLING_X + 75 * (float) Math.cos(Math.toRadians(angleDegrees)),
				SLING_Y + 75 * (float) Math.sin(Math.toRadians(angleDegrees)));
	}

	void shoot(double angleDegrees)
	{
		pull(angleDegrees);
		touch(MotionEvent.ACTION_UP, 0, 0);
		frames(2);
	}

	void waitForPopup()
	{
		for (int i = 0; i < 60 * 15 && popup() == NO_POPUP; i++)
			frames(1);
	}

	void back()
	{
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		frames(2);
	}
}
