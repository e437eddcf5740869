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

	public BoundryWall(World Box2DWorld, PointF position, PointF areaSize) {

		this.position = position;

		float width, height;
		// Fits a 5:3 area to areaSize. For example, 1000 by 500 is wider than 5:3, giving width
		// 1000 and height 600.
		if ((areaSize.x / areaSize.y) > (5f / 3f)) {

			width = areaSize.x;
			height = areaSize.x * 0.6f;
		} else {
			width = areaSize.y * (5f / 3f);
			height = areaSize.y;
		}

		BodyDef bd = new BodyDef();
		bd.position.set(position.x / PlayScreen.WORLD_SCALE, position.y / PlayScreen.WORLD_SCALE);
		b2Body = Box2DWorld.createBody(bd);

		PolygonShape wallShape1 = new PolygonShape();
		// setAsBox takes half-extents, so each wall is 0.4 thick. The side walls are 2*height/100
		// tall and sit 100 px outside 0 and width.
		wallShape1.setAsBox(0.2f, (height / PlayScreen.WORLD_SCALE), new Vec2(-1f, 0f), 0f);
		FixtureDef fd2 = new FixtureDef();
		fd2.shape = wallShape1;
		fd2.restitution = 0.3f;
		fd2.friction = 1f;
		// A sensor reports contact without any collision response, so restitution and friction
		// have no effect. The def is reused, and each createFixture takes its values at call time.
		fd2.isSensor = true;
		b2Body.createFixture(fd2);

		PolygonShape wallShape2 = new PolygonShape();
		wallShape2.setAsBox(0.2f, height / PlayScreen.WORLD_SCALE, new Vec2((width + 100) / PlayScreen.WORLD_SCALE, 0f), 0f);
		fd2.shape = wallShape2;
		b2Body.createFixture(fd2);

		PolygonShape wallShape3 = new PolygonShape();
		wallShape3.setAsBox(width / PlayScreen.WORLD_SCALE, 0.2f, new Vec2(width / 2 / PlayScreen.WORLD_SCALE, -height / PlayScreen.WORLD_SCALE), 0f);
		fd2.shape = wallShape3;
		b2Body.createFixture(fd2);

		B2BodyUserData ud2 = new B2BodyUserData(B2BodyUserData.BODY_TYPE_BOUNDRY_WALL);
		b2Body.setUserData(ud2);
	}

	public void destroy(World Box2DWorld) {

		Box2DWorld.destroyBody(b2Body);
	}
}
