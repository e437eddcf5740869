/*
 * Feeds touch events to a slingshot at the origin and checks the grab, the clamping of the pull,
 * the resulting force, and the release. touch() calls update() after each event, so every
 * assertion sees state that already reflects that event.
 */
package com.talvanor.knockdowntwo.component.playcomponent;

import static org.junit.Assert.*;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.talvanor.knockdowntwo.GameActivity;
import com.talvanor.knockdowntwo.screen.PlayScreen;

import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.World;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SlingShotTest
{
	// The centre of a slingshot placed at (0, 0).
	private static final float CX = 33, CY = 15;
	private SlingShot sling;

	@Before
	public void create()
	{
		GameActivity.assetManager = RuntimeEnvironment.getApplication().getAssets();
		PlayScreen.poScale = 1;
		sling = new SlingShot(new PointF(0, 0), new World(new Vec2(0, 9.8f), true));
		sling.enabled = true;
	}

	private void touch(int action, float x, float y)
	{
		sling.onTouchEvent(action, new PointF(x, y));
		sling.update();
	}

	@Test
	public void aPullIsClampedAndTheForcePointsBackThroughTheCentre()
	{
		// A pull of 10 left of centre yields force x 15, pointing right, back through the centre.
		touch(MotionEvent.ACTION_DOWN, CX - 10, CY);
		assertTrue(sling.stretchabled);
		assertEquals(15, sling.force.x, 0.001f);

		// A pull of 200 is clamped: force x stops at 75 and no y component appears.
		touch(MotionEvent.ACTION_MOVE, CX - 200, CY);
		assertEquals(75, sling.force.x, 0.001f);
		assertEquals(0, sling.force.y, 0.001f);

		// A pull of 40 downward gives force y -27 and moves the seat to CY + 27, so the downward
		// pull is held at 27.
		touch(MotionEvent.ACTION_MOVE, CX, CY + 40);
		assertEquals(-27, sling.force.y, 0.001f);
		assertEquals(CY + 27, sling.seatPosition.y, 0.001f);

		touch(MotionEvent.ACTION_UP, CX, CY + 40);
		assertTrue(sling.isReleased);
		assertFalse(sling.stretchabled);
	}

	@Test
	public void aTouchFarFromTheCentreOrWhileDisabledDoesNotGrab()
	{
		// A touch 130 right of centre is too far to grab, so the release that follows fires
		// nothing.
		touch(MotionEvent.ACTION_DOWN, CX + 130, CY);
		touch(MotionEvent.ACTION_UP, CX + 130, CY);
		assertFalse(sling.isReleased);

		// With enabled false, even a touch exactly on the centre is ignored.
		sling.enabled = false;
		touch(MotionEvent.ACTION_DOWN, CX, CY);
		assertFalse(sling.stretchabled);
	}
}
