/*
 * A thrown ball. It sits on the slingshot, becomes a fast dynamic Box2D body when shot, and is
 * drawn as a textured quad. update moves it from on mission to fading out to removal by reading
 * the flags the contact listener leaves in its user data, and plays a hit sound. copyBodyState and
 * updateGraphics keep the previous and current physics states so the drawn position can be
 * extrapolated between steps. Positions are in game units and are divided by
 * PlayScreen.WORLD_SCALE for the physics world.
 */
package com.talvanor.knockdowntwo.component.playcomponent;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import com.talvanor.knockdowntwo.GameSurfaceRenderer;
import com.talvanor.knockdowntwo.SoundManager;
import com.talvanor.knockdowntwo.screen.PlayScreen;
import com.talvanor.knockdowntwo.utils.OpenGLUtils;
import com.talvanor.knockdowntwo.utils.TextureLoader;
import com.talvanor.knockdowntwo.utils.Tween;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import org.jbox2d.collision.shapes.CircleShape;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.BodyType;
import org.jbox2d.dynamics.FixtureDef;
import org.jbox2d.dynamics.World;

public class Ball {

    private static final String TAG = "Ball";

    public static final int PHASE_ON_SLINGSHOT = 0;
    public static final int PHASE_ON_MISSION = 1;
    public static final int PHASE_FADING_OUT = 2;
    public static final int PHASE_TO_BE_REMOVED = 3;

    /**
     * Distance in game units from the slingshot seat to the ball's center while aiming.
     */
    private static final float DISTANCE_FROM_SEAT = 12.0f;

    public PointF position;

    private ShortBuffer drawListBuffer;
    private FloatBuffer vertexBuffer;
    private int texture = -1;
    private Body body;
    /**
     * Physics state saved by copyBodyState and used by updateGraphics as the previous step.
     */
    private Vec2 bodyPreviousPosition;
    private float bodyPreviousAngle;

    private float angleDegree = 0.0f;
    /**
     * Seconds of unbroken contact, compared with 0.1 in update to decide when the ball has
     * settled.
     */
    private float continuousTouchingTime = 0.0f;
    private float alpha = 1.0f;
    private Tween fadeOutTween;

    /**
     * Starts on the slingshot; shoot and update move it forward, and nothing here moves it back.
     */
    public int phase = Ball.PHASE_ON_SLINGSHOT;



    public Ball(PointF startingPosition)
    {
        position = startingPosition;
        // The quad spans -16 to 16 on both axes, 32 units across and centered on position.
        vertexBuffer = OpenGLUtils.createVertexBuffer(-16.0f, -16.0f, 16.0f, 16.0f);
        drawListBuffer = OpenGLUtils.createDrawListBuffer();
        loadTexture();
    }

    private void loadTexture()
    {
        texture = TextureLoader.loadTextureFromAsset("img/play_screen/ball.png");
    }

    public void refreshTexture()
    {
        loadTexture();
    }

    public void setPosition(PointF value)
    {
        position = value;
    }

    /**
     * Before shoot there is no body, so the stored position is returned; afterwards the body's
     * world position is scaled back to game units.
     */
    public float getBodyX()
    {
        return body != null ? body.getPosition().x * PlayScreen.WORLD_SCALE : position.x;
    }

    public float getBodyY()
    {
        return body !=null ? body.getPosition().y * PlayScreen.WORLD_SCALE : position.y;
    }

    /**
     * Places the ball on a circle of radius 12 around the seat, with the angle in radians; angle 0
     * puts it 12 units to the right of the seat.
     */
    public void updatePositionWithSlingShot(PointF slingShotSeatPosition, float angle)
    {
        position.x = slingShotSeatPosition.x + (float)Math.cos(angle) * DISTANCE_FROM_SEAT;
        position.y = slingShotSeatPosition.y + (float)Math.sin(angle) * DISTANCE_FROM_SEAT;
    }

    /**
     * The body must exist before user data can be attached. copyBodyState is called straight away
     * so updateGraphics has a previous state from the first frame.
     */
    public void shoot(World box2Dworld, PointF force)
    {
        body = getBody(box2Dworld, force);
        B2BodyUserData userData = new B2BodyUserData(B2BodyUserData.BODY_TYPE_BALL);
        body.setUserData(userData);
        phase = PHASE_ON_MISSION;
        copyBodyState();
    }

    public Body getBody(World box2Dworld, PointF force)
    {
        // Create Dynamic Body
        BodyDef bodyDef = new BodyDef();
        bodyDef.position.set(position.x / PlayScreen.WORLD_SCALE, position.y / PlayScreen.WORLD_SCALE);
        bodyDef.type = BodyType.DYNAMIC;
        // Bullet mode turns on continuous collision, so a fast thrown ball does not pass through
        // thin bodies between steps.
        bodyDef.bullet = true;
        bodyDef.angularDamping = 0.5f;

        Body bd = box2Dworld.createBody(bodyDef);

        // Create Shape
        CircleShape circle = new CircleShape();
        circle.m_radius = 0.12f;

        // Create Fixture
        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.density = 1.5f;
        fixtureDef.shape = circle;
        fixtureDef.restitution = 0.7f;
        fixtureDef.friction = 1.0f;

        bd.createFixture(fixtureDef);

        // The force is scaled down like the position and applied at the center of mass, so it
        // pushes the ball without spinning it.
        Vec2 f = new Vec2(force.x / PlayScreen.WORLD_SCALE, force.y / PlayScreen.WORLD_SCALE);

        bd.applyForce(f, bd.getWorldCenter());

        return bd;

    }

    public void copyBodyState()
    {
        if(body != null)
        {
            // getPosition returns the body's own vector, so the clone keeps a snapshot that does
            // not move with the body.
            bodyPreviousPosition = body.getPosition().clone();
            bodyPreviousAngle = body.getAngle();
        }
    }

    public void update(float delta, SoundManager sm)
    {
        // The mission phase is only reached through shoot, so body is set whenever it is
        // dereferenced here.
        if(phase == PHASE_ON_MISSION)
        {
            B2BodyUserData ud = (B2BodyUserData)body.getUserData();
            //Play a sound when the ball hits a hard surface
            if(ud.isBallHittedHardSurface)
            {
                ud.isBallHittedHardSurface = false;
                // Hits of 0.3 or less make no sound; harder hits use their intensity as the
                // volume, which playSound caps at 1.0. Clearing the flag and the intensity keeps
                // one hit from playing twice.
                if(ud.ballHitHardSurfaceIntensity > 0.3f)
                    sm.playSound(sm.ballHitPlatformSoundID, ud.ballHitHardSurfaceIntensity);
                ud.ballHitHardSurfaceIntensity = 0.0f;
            }
            Log.d(TAG, "isBallTouchingAnything: "+ud.isBallTouchingAnything);
            // The wall check comes first, so a ball that has left through a wall is dropped at
            // once even if it is also touching something.
            if(ud.isTouchedBoundryWall)
            {
                //Ball hit boundry wall
                //immediate remove
                phase = PHASE_TO_BE_REMOVED;
                Log.d(TAG, "remove without fade out");
            }
            else if(ud.isBallTouchingAnything)
            {
                continuousTouchingTime += delta;
                // The ball counts as settled after more than 0.1 s of contact while spinning
                // slower than 5 rad/s; with a delta of 0.03 that happens on the fourth touching
                // frame.
                if(continuousTouchingTime > 0.1f && Math.abs(body.getAngularVelocity()) < 5)
                {
                    //Ball touched something
                    //start analyzing velocity and time
                    //so we can plan to fade out
                    Log.d(TAG, "start fade out");
                    phase = PHASE_FADING_OUT;
                    fadeOutTween = new Tween(new float[]{1.0f},new float[]{0.0f}, 500, 2);
                }
                
            }
            else
            {
                //Ball is not touching anything
                continuousTouchingTime = 0.0f;
            }
        }
        else if (phase == PHASE_FADING_OUT)
        {
            //Fade out the ball
            fadeOutTween.update((int)(delta * 1000f));
            alpha = fadeOutTween.positions[0];

            if(fadeOutTween.isMotionFinished)
            {
                fadeOutTween = null;
                phase = PHASE_TO_BE_REMOVED;
                Log.d(TAG, "remove with fade out");
            }
        }
    }

    /**
     * The alpha parameter is an interpolation fraction that shadows the transparency field. Each
     * coordinate is extrapolated past the current body position: x 100, previous 96 and alpha 0.5
     * give 102.
     */
    public void updateGraphics(float alpha)
    {
        if(body != null && bodyPreviousPosition != null)
        {
            PointF bodyPosition = new PointF(body.getPosition().x * PlayScreen.WORLD_SCALE, body.getPosition().y * PlayScreen.WORLD_SCALE);
            PointF bodyPreviousPositionInWScale = new PointF(bodyPreviousPosition.x * PlayScreen.WORLD_SCALE, bodyPreviousPosition.y * PlayScreen.WORLD_SCALE);

            position.x = bodyPosition.x + (bodyPosition.x - bodyPreviousPositionInWScale.x) * alpha;
            position.y = bodyPosition.y + (bodyPosition.y - bodyPreviousPositionInWScale.y) * alpha;

            // radians to degrees
            angleDegree = (body.getAngle() + (body.getAngle() - bodyPreviousAngle) * alpha) * 57.295776f;
        }
    }

    /**
     * Reads the body's user data, so it is only valid after shoot.
     */
    public boolean hasBallTouchedAnything()
    {
        return ((B2BodyUserData)body.getUserData()).hasBallTouchedAything;
    }

    public void draw(GameSurfaceRenderer renderer)
    {
        // Each vertex is 5 floats with a 20-byte stride, 3 for position then 2 for texture
        // coordinates, so reading from offset 3 gives the texture coordinates.
        vertexBuffer.position(0);
        GLES20.glVertexAttribPointer(renderer.iPosition, 3, GLES20.GL_FLOAT, false, 20, vertexBuffer);
        vertexBuffer.position(3);
        GLES20.glVertexAttribPointer(renderer.iTexCoords, 2, GLES20.GL_FLOAT, false, 20, vertexBuffer);

        Matrix.setIdentityM(renderer.m_fIdentity, 0);
        // The model matrix moves the ball to its position, mapped through PlayScreen's
        // registration point and scale, then rotates it about z.
        Matrix.translateM(renderer.m_fIdentity, 0, PlayScreen.poRegPoint.x + position.x * PlayScreen.poScale, PlayScreen.poRegPoint.y + position.y * PlayScreen.poScale, 1);
        Matrix.rotateM(renderer.m_fIdentity, 0, angleDegree, 0, 0, 1);
        Matrix.multiplyMM(renderer.m_fVPMatrix, 0, renderer.m_fViewMatrix, 0, renderer.m_fIdentity, 0);
        Matrix.multiplyMM(renderer.m_fVPMatrix, 0, renderer.m_fProjMatrix, 0, renderer.m_fVPMatrix, 0);
        Matrix.scaleM(renderer.m_fVPMatrix, 0, PlayScreen.poScale, PlayScreen.poScale, 0);
        GLES20.glUniformMatrix4fv(renderer.iVPMatrix, 1, false, renderer.m_fVPMatrix, 0);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(renderer.iTexLoc, 0 );
        // The field alpha is 1.0 until the fade-out tween lowers it.
        GLES20.glUniform1f(renderer.iAlpha, alpha);

        // Six indices draw the quad as two triangles.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, drawListBuffer);
    }

    public void destroy(World box2Dworld)
    {
        // Before shoot there is no body, so nothing is removed from the world.
        if(body != null)
        {
            box2Dworld.destroyBody(body);
        }
    }
}
