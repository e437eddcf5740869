/*
 * Builds one moving platform in a fresh world and steps the world and the platform together. It
 * checks that the platform heads toward its end point, peaks there, and comes back.
 */
package com.talvanor.knockdowntwo.component.playcomponent;

import static org.junit.Assert.*;

import android.graphics.PointF;

import com.talvanor.knockdowntwo.GameActivity;
import com.talvanor.knockdowntwo.data.MoveData;
import com.talvanor.knockdowntwo.data.PlatformData;
import com.talvanor.knockdowntwo.screen.PlayScreen;

import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.World;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlatformTest
{
	@Test
	public void aMovingPlatformTurnsBackAtEachEnd()
	{
		// GameActivity keeps the asset manager in a static field, which is set here from the
		// Robolectric application before anything is built.
		GameActivity.assetManager = RuntimeEnvironment.getApplication().getAssets();
		World world = new World(new Vec2(0, 9.8f), true);
		PlatformData data = new PlatformData(100, 300, PlatformData.SIZE_TYPE_SMALL, PlatformData.BODY_TYPE_DYNAMIC);
		data.moveData = new MoveData(new PointF(100, 300), new PointF(200, 300), 100);
		Platform platform = new Platform(data, world);
		Body body = world.getBodyList();
		// A speed of 100 in data units shows up as 1 in the body's velocity. The loop uses the
		// same factor of 100 to turn the body's x back into data units.
		assertEquals(1, body.getLinearVelocity().x, 0.001f);

		float farthest = 0;
		for (int i = 0; i < 90; i++)
		{
			world.step(PlayScreen.TIME_STEP, PlayScreen.VEL_ITERATION, PlayScreen.POS_ITERATION);
			// update runs after each world step, so the platform sees the position that step
			// produced.
			platform.update(PlayScreen.TIME_STEP);
			farthest = Math.max(farthest, body.getPosition().x * 100);
		}
		// The peak must land within 3 of the end x of 200. By the last step the body must be back
		// below 160 and moving at -1.
		assertEquals(200, farthest, 3);
		assertTrue(body.getPosition().x * 100 < 160);
		assertEquals(-1, body.getLinearVelocity().x, 0.001f);
	}
}
