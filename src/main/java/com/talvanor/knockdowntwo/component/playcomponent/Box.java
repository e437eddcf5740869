/*
 * A box moved by physics: a dynamic Box2D body drives a textured, rotating sprite. A copy of the
 * body's state made by copyBodyState is used by update to detect motion and by updateGraphics to
 * interpolate the drawn position and angle; until a copy exists, updateGraphics does nothing and
 * update reports motion. update reads the contact flags stored in the body's B2BodyUserData, plays
 * hit sounds and switches among three faces per colour. It moves phase from ON_MISSION to
 * FADING_OUT and then to TO_BE_REMOVED, or straight to TO_BE_REMOVED when the box touches a
 * boundary wall.
 */
package com.talvanor.knockdowntwo.component.playcomponent;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.talvanor.knockdowntwo.GameSurfaceRenderer;
import com.talvanor.knockdowntwo.SoundManager;
import com.talvanor.knockdowntwo.screen.PlayScreen;
import com.talvanor.knockdowntwo.utils.OpenGLUtils;
import com.talvanor.knockdowntwo.utils.TextureLoader;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import org.jbox2d.collision.shapes.PolygonShape;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.BodyType;
import org.jbox2d.dynamics.FixtureDef;
import org.jbox2d.dynamics.World;

public class Box {

	public static final int TYPE_BLUE = 0;
	public static final int TYPE_GREEN = 1;
	public static final int TYPE_ORANGE = 2;

	public static final int PHASE_ON_MISSION = 0;
	public static final int PHASE_FADING_OUT = 1;
	public static final int PHASE_TO_BE_REMOVED = 2;

	private static final String TAG = Box.class.getSimpleName();

	/**
	 * Each colour has three textures, indexed by faceIndex (0 to 2).
	 */
	private int[] boxBlueTextures = new int[3];
	private int[] boxGreenTextures = new int[3];
	private int[] boxOrangeTextures = new int[3];
	private int boxCurrentTexture = -1;

	private FloatBuffer vertexBuffer; // square box
	private ShortBuffer drawListBuffer;

	/**
	 * This is the PointF passed to the constructor, so updateGraphics writes straight into the
	 * caller's object.
	 */
	private PointF position;
	private float angleDegree = 0f;

	private int type = TYPE_BLUE;

	private Body body;
	private Vec2 bodyPreviousPosition;
	private float bodyPreviousAngle;

	private float continuousTouchingTime = 0f;
	private float alpha = 1f;

	// 0 = normal, 1 = hit, 2 = grounded / fading out
	private int faceIndex = 0;
	private int faceChangeWaitCount = 0;

	public int phase = PHASE_ON_MISSION;
	public boolean isInMotion = false;

	public Box(PointF p, int boxType, World box2Dworld) {

		position = p;
		type = boxType;

		vertexBuffer = OpenGLUtils.createVertexBuffer(-32f, -32f, 32f, 32f);
		drawListBuffer = OpenGLUtils.createDrawListBuffer();

		loadTexture();
		selectCurrentTexture();

		// Create Box2D body
		BodyDef bd = new BodyDef();
		bd.position.set(p.x / PlayScreen.WORLD_SCALE, p.y / PlayScreen.WORLD_SCALE);
		bd.type = BodyType.DYNAMIC;
		body = box2Dworld.createBody(bd);

		PolygonShape shape = new PolygonShape();
		// Half-extents of 0.19 make a square 0.38 world units on each side.
		shape.setAsBox(0.19f, 0.19f);

		FixtureDef fd = new FixtureDef();
		fd.density = 1.0f;
		fd.shape = shape;
		fd.restitution = 0.3f;
		body.createFixture(fd);

		B2BodyUserData ud = new B2BodyUserData(B2BodyUserData.BODY_TYPE_BOX);
		body.setUserData(ud);
	}

	private void loadTexture() {

		boxBlueTextures[0] = TextureLoader.loadTextureFromAsset("img/play_screen/box_blue_1.png");
		boxBlueTextures[1] = TextureLoader.loadTextureFromAsset("img/play_screen/box_blue_2.png");
		boxBlueTextures[2] = TextureLoader.loadTextureFromAsset("img/play_screen/box_blue_3.png");

		boxGreenTextures[0] = TextureLoader.loadTextureFromAsset("img/play_screen/box_green_1.png");
		boxGreenTextures[1] = TextureLoader.loadTextureFromAsset("img/play_screen/box_green_2.png");
		boxGreenTextures[2] = TextureLoader.loadTextureFromAsset("img/play_screen/box_green_3.png");

		boxOrangeTextures[0] = TextureLoader.loadTextureFromAsset("img/play_screen/box_orange_1.png");
		boxOrangeTextures[1] = TextureLoader.loadTextureFromAsset("img/play_screen/box_orange_2.png");
		boxOrangeTextures[2] = TextureLoader.loadTextureFromAsset("img/play_screen/box_orange_3.png");
	}

	public void refreshTexture() {

		loadTexture();
		selectCurrentTexture();
	}

	private void selectCurrentTexture() {

		// An unknown type leaves boxCurrentTexture unchanged, which is -1 at first.
		switch (type) {

			case TYPE_BLUE:

				boxCurrentTexture = boxBlueTextures[faceIndex];
				break;

			case TYPE_GREEN:

				boxCurrentTexture = boxGreenTextures[faceIndex];
				break;

			case TYPE_ORANGE:

				boxCurrentTexture = boxOrangeTextures[faceIndex];
				break;
		}
	}

	public float getBodyX() {

		// Converts the body's world-unit position back to pixel units; when there is no body, it
		// returns position instead.
		return (body != null) ? body.getPosition().x * PlayScreen.WORLD_SCALE : position.x;
	}

	public float getBodyY() {

		return (body != null) ? body.getPosition().y * PlayScreen.WORLD_SCALE : position.y;
	}

	public void copyBodyState() {

		if (body != null) {

			// The value is cloned because getPosition returns the body's own vector, which the
			// next physics step changes.
			bodyPreviousPosition = body.getPosition().clone();
			bodyPreviousAngle = body.getAngle();
		}
	}

	public void update(float deltaTimeInSeconds, SoundManager sm) {

		Vec2 bodyPos = body.getPosition();
		// Motion is judged by exact float equality with the copied position, and rotation alone
		// does not count. Before any copy exists, the box always counts as moving.
		if (bodyPreviousPosition != null && (new PointF(bodyPos.x, bodyPos.y)).equals(bodyPreviousPosition.x, bodyPreviousPosition.y))
			isInMotion = false;
		else
			isInMotion = true;

		if (phase == PHASE_ON_MISSION) {

			if (faceIndex == 1) {

				// The hit face lasts a number of update calls, not a span of time: the counter
				// climbs from 0 to 50, and the next call restores face 0. A fresh hit during the
				// wait does not reset the counter.
				if (faceChangeWaitCount < 50) {

					faceChangeWaitCount++;
				} else {

					faceIndex = 0;
					selectCurrentTexture();
					faceChangeWaitCount = 0;
				}
			}

			B2BodyUserData ud = (B2BodyUserData) body.getUserData();
			if (ud.isBoxHittedByBox) {

				ud.isBoxHittedByBox = false;
				// Two thresholds apply: above 0.3 a sound plays with the intensity as its volume,
				// and above 0.2 the hit face shows, so 0.25 changes the face silently.
				if (ud.boxHittedByBoxIntensity > 0.3f)
					sm.playSound(sm.boxHitBoxSoundID, ud.boxHittedByBoxIntensity);

				if (ud.boxHittedByBoxIntensity > 0.2f) {

					faceIndex = 1;
					selectCurrentTexture();
				}
				// Clearing both the flag and the intensity means each reported contact is handled
				// only once.
				ud.boxHittedByBoxIntensity = 0f;
			}

			if (ud.isBoxHittedByBall) {

				ud.isBoxHittedByBall = false;
				if (ud.boxHittedByBallIntensity > 0.3f)
					sm.playSound(sm.ballHitBoxSoundID, ud.boxHittedByBallIntensity);

				if (ud.boxHittedByBallIntensity > 0.2f) {

					faceIndex = 1;
					selectCurrentTexture();
				}
				ud.boxHittedByBallIntensity = 0f;
			}

			if (ud.isBoxHittedHardSurface) {

				ud.isBoxHittedHardSurface = false;
				if (ud.boxHitHardSurfaceIntensity > 0.3f)
					sm.playSound(sm.boxHitPlatformSoundID, ud.boxHitHardSurfaceIntensity);

				if (ud.boxHitHardSurfaceIntensity > 0.2f) {

					faceIndex = 1;
					selectCurrentTexture();
				}
				ud.boxHitHardSurfaceIntensity = 0f;
			}

			// Touching a boundary wall takes priority over ground contact and skips fading
			// entirely.
			if(ud.isTouchedBoundryWall) {

				phase = PHASE_TO_BE_REMOVED;
			}
			else if (ud.isBoxTouchingGround) {

				continuousTouchingTime += deltaTimeInSeconds;
				// Ground contact has to last more than 0.1 s over consecutive updates; any update
				// without ground contact resets the timer in the else branch.
				if (continuousTouchingTime > 0.1f) {

					phase = PHASE_FADING_OUT;
					faceIndex = 2;
					selectCurrentTexture();
				}
			} else {

				continuousTouchingTime = 0f;
			}
		}
		else if (phase == PHASE_FADING_OUT) {

			// Alpha drops by a fixed step per update, not scaled by deltaTimeInSeconds, so from 1
			// it takes about 20 updates to fade.
			alpha -= 0.05;
			if (alpha < 0f)
				phase = PHASE_TO_BE_REMOVED;
		}
	}

	/**
	 * The parameter alpha hides the field of the same name and acts as the interpolation factor.
	 * For example, current x 100, previous x 90 and alpha 0.5 give 100 + 10*0.5 = 105.
	 */
	public void updateGraphics(float alpha) {

		if (body != null && bodyPreviousPosition != null) {

			PointF bodyPosition = new PointF(body.getPosition().x * PlayScreen.WORLD_SCALE, body.getPosition().y * PlayScreen.WORLD_SCALE);
			PointF bodyPreviousPositionInWScale = new PointF(bodyPreviousPosition.x * PlayScreen.WORLD_SCALE, bodyPreviousPosition.y * PlayScreen.WORLD_SCALE);
			position.x = bodyPosition.x + ((bodyPosition.x - bodyPreviousPositionInWScale.x) * alpha);
			position.y = bodyPosition.y + ((bodyPosition.y - bodyPreviousPositionInWScale.y) * alpha);
			// 57.295776 is 180/π, which converts radians to degrees for rotateM.
			angleDegree = (body.getAngle() + (body.getAngle() - bodyPreviousAngle) * alpha) * 57.295776f;
		}
	}

	public void draw(GameSurfaceRenderer glr) {

		vertexBuffer.position(0);
		GLES20.glVertexAttribPointer(glr.iPosition, 3, GLES20.GL_FLOAT, false, 4 * (3 + 2), vertexBuffer);
		vertexBuffer.position(3);
		GLES20.glVertexAttribPointer(glr.iTexCoords, 2, GLES20.GL_FLOAT, false, 4 * (3 + 2), vertexBuffer);

		Matrix.setIdentityM(glr.m_fIdentity, 0);
		// The screen position is poRegPoint plus the body position scaled by poScale.
		Matrix.translateM(glr.m_fIdentity, 0,
				PlayScreen.poRegPoint.x + (position.x * PlayScreen.poScale), PlayScreen.poRegPoint.y + (position.y * PlayScreen.poScale),
				1f);
		Matrix.rotateM(glr.m_fIdentity, 0, angleDegree, 0f, 0f, 1f);

		Matrix.multiplyMM(glr.m_fVPMatrix, 0, glr.m_fViewMatrix, 0, glr.m_fIdentity, 0);
		Matrix.multiplyMM(glr.m_fVPMatrix, 0, glr.m_fProjMatrix, 0, glr.m_fVPMatrix, 0);
		// scaleM multiplies on the right, so the quad's vertices are scaled by poScale before
		// rotation and translation; a z factor of 0 flattens z.
		Matrix.scaleM(glr.m_fVPMatrix, 0, PlayScreen.poScale, PlayScreen.poScale, 0f);

		GLES20.glUniformMatrix4fv(glr.iVPMatrix, 1, false, glr.m_fVPMatrix, 0);

		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, boxCurrentTexture);
		GLES20.glUniform1i(glr.iTexLoc, 0);

		GLES20.glUniform1f(glr.iAlpha, alpha);

		GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, drawListBuffer);
	}

	public void destroy(World box2Dworld) {

		box2Dworld.destroyBody(body);
	}
}
