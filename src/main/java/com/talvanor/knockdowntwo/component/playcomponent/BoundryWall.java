/*
 * Builds one Box2D body at position, scaled by WORLD_SCALE, and gives it three sensor fixtures: a
 * left wall, a right wall and a top wall. Their size comes from a 5:3 area fitted to areaSize. The
 * body is tagged with B2BodyUserData as a boundary wall, and destroy removes the body from the
 * world passed in.
 */
package com.talvanor.knockdowntwo.component.playcomponent;

import android.graphics.PointF;

import com.talvanor.knockdowntwo.screen.PlayScreen;

import org.jbox2d.collision.shapes.PolygonShape;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.FixtureDef;
import org.jbox2d.dynamics.World;

public class BoundryWall {

	private static final String TAG = BoundryWall.class.getSimpleName();

	private Body b2Body;

	private PointF position;

	public BoundryWall(World box2Dworld, PointF position, PointF areaSize) {

		this.position = position;

		float width, height;
		// Stretches the area to a 5:3 ratio from its larger side. For 1000x400 (ratio 2.5), width
		// is 1000 and height is 1000*0.6 = 600. For 600x600, width is 600*5/3 = 1000 and height is
		// 600.
		if ((areaSize.x / areaSize.y) > (5f / 3f)) {

			width = areaSize.x;
			height = areaSize.x * 0.6f;
		} else {
			width = areaSize.y * (5f / 3f);
			height = areaSize.y;
		}

		BodyDef bd = new BodyDef();
		bd.position.set(position.x / PlayScreen.WORLD_SCALE, position.y / PlayScreen.WORLD_SCALE);
		b2Body = box2Dworld.createBody(bd);

		PolygonShape leftWallShape = new PolygonShape();
		// setAsBox takes half-extents in world units: 0.2 for half the thickness and
		// height/WORLD_SCALE for half the height, with the centre at local x -1.
		leftWallShape.setAsBox(0.2f, (height / PlayScreen.WORLD_SCALE), new Vec2(-1f, 0f), 0f);
		FixtureDef fd = new FixtureDef();
		fd.shape = leftWallShape;
		fd.restitution = 0.3f;
		fd.friction = 1f;
		// A sensor fixture reports overlaps but gets no collision response, so restitution and
		// friction do not push bodies back.
		fd.isSensor = true;
		b2Body.createFixture(fd);

		PolygonShape rightWallShape = new PolygonShape();
		// fd is reused, and createFixture copies its settings, so changing only the shape keeps
		// the sensor, friction and restitution values.
		rightWallShape.setAsBox(0.2f, height / PlayScreen.WORLD_SCALE, new Vec2((width + 100) / PlayScreen.WORLD_SCALE, 0f), 0f);
		fd.shape = rightWallShape;
		b2Body.createFixture(fd);

		PolygonShape topWallShape = new PolygonShape();
		// Its half-width is width/WORLD_SCALE and its centre is at width/2, so the top wall spans
		// from -width/2 to 3*width/2 at local y -height.
		topWallShape.setAsBox(width / PlayScreen.WORLD_SCALE, 0.2f, new Vec2(width / 2 / PlayScreen.WORLD_SCALE, -height / PlayScreen.WORLD_SCALE), 0f);
		fd.shape = topWallShape;
		b2Body.createFixture(fd);

		B2BodyUserData ud = new B2BodyUserData(B2BodyUserData.BODY_TYPE_BOUNDRY_WALL);
		b2Body.setUserData(ud);
	}

	public void destroy(World box2Dworld) {

		box2Dworld.destroyBody(b2Body);
	}
}
