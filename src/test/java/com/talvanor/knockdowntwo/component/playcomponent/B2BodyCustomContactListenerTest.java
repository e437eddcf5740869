/*
 * Runs a real JBox2D world under gravity with the contact listener installed, then checks the
 * flags left on each body's B2BodyUserData. Each test builds bodies through body() and advances
 * time with step(). It then reads the flags from the same user data objects that body() returned.
 */
package com.talvanor.knockdowntwo.component.playcomponent;

import static org.junit.Assert.*;

import org.jbox2d.collision.shapes.CircleShape;
import org.jbox2d.collision.shapes.PolygonShape;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.BodyType;
import org.jbox2d.dynamics.FixtureDef;
import org.jbox2d.dynamics.World;
import org.junit.Test;

public class B2BodyCustomContactListenerTest
{
	/**
	 * Gravity is positive y, so bodies fall toward larger y. Each test places the moving body
	 * above the one it should reach.
	 */
	private final World world = new World(new Vec2(0, 9.8f), true);

	{
		// The listener is set in the instance initializer, before any test creates a body, so
		// contacts from the very first step reach it.
		world.setContactListener(new B2BodyCustomContactListener());
	}

	/**
	 * When ball is true the body gets a circle of radius 0.12; otherwise it gets a box 0.38 on a
	 * side. Sensor fixtures report overlap but let bodies pass through.
	 */
	private B2BodyUserData body(int type, BodyType bodyType, float x, float y, boolean ball, boolean sensor)
	{
		BodyDef def = new BodyDef();
		def.type = bodyType;
		def.position.set(x, y);
		Body body = world.createBody(def);
		FixtureDef fixture = new FixtureDef();
		if (ball)
		{
			CircleShape circle = new CircleShape();
			circle.m_radius = 0.12f;
			fixture.shape = circle;
		}
		else
		{
			PolygonShape box = new PolygonShape();
			box.setAsBox(0.19f, 0.19f);
			fixture.shape = box;
		}
		fixture.density = 1;
		fixture.isSensor = sensor;
		body.createFixture(fixture);
		B2BodyUserData data = new B2BodyUserData(type);
		// The object returned is the one stored as user data, so the test reads exactly what the
		// listener wrote.
		body.setUserData(data);
		return data;
	}

	private void step(int steps)
	{
		for (int i = 0; i < steps; i++)
			world.step(1 / 60f, 6, 2);
	}

	@Test
	public void boxFallingOnTheGroundIsTouchingItAndHitAHardSurface()
	{
		// The box's bottom, at 0.19, starts 0.62 above the ground's top at 0.81. One second of
		// falling at 9.8 covers far more than that.
		B2BodyUserData box = body(B2BodyUserData.BODY_TYPE_BOX, BodyType.DYNAMIC, 0, 0, false, false);
		body(B2BodyUserData.BODY_TYPE_GROUND, BodyType.STATIC, 0, 1, false, false);
		step(60);
		assertTrue(box.isBoxTouchingGround);
		assertTrue(box.isBoxHittedHardSurface);
		assertTrue(box.boxHitHardSurfaceIntensity > 0);
		assertFalse(box.isBoxHittedByBall);
	}

	@Test
	public void ballHittingABoxMarksBothAndFlagsTheBox()
	{
		B2BodyUserData ball = body(B2BodyUserData.BODY_TYPE_BALL, BodyType.DYNAMIC, 0, 0, true, false);
		// The box is static, so only the ball moves. The ball's bottom, at 0.12, starts 0.69 above
		// the box's top.
		B2BodyUserData box = body(B2BodyUserData.BODY_TYPE_BOX, BodyType.STATIC, 0, 1, false, false);
		step(60);
		assertTrue(ball.hasBallTouchedAything);
		assertTrue(box.isBoxHittedByBall);
		assertTrue(box.boxHittedByBallIntensity > 0);
		assertFalse(ball.isBallHittedHardSurface);
	}

	@Test
	public void boundryWallFlagIsSetOnlyOnceTheBallHasPassedThrough()
	{
		B2BodyUserData ball = body(B2BodyUserData.BODY_TYPE_BALL, BodyType.DYNAMIC, 0, 0, true, false);
		// The sensor spans y 0.31 to 0.69. After 20 steps the ball has fallen roughly half a metre
		// and still overlaps it. After 60 more steps its top is below 0.69 and clear of it.
		body(B2BodyUserData.BODY_TYPE_BOUNDRY_WALL, BodyType.STATIC, 0, 0.5f, false, true);
		step(20);
		assertTrue(ball.hasBallTouchedAything);
		assertFalse(ball.isTouchedBoundryWall);
		step(60);
		assertTrue(ball.isTouchedBoundryWall);
		assertFalse(ball.isBallTouchingAnything);
	}
}
