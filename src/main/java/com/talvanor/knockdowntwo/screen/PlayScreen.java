/*
 * Runs one level of a slingshot physics game: it builds a Box2D world holding ground, boundary
 * wall, platforms and boxes from a LevelData, lets the player drag the slingshot to launch balls,
 * and decides when the level is won or lost. The constructor loads shared resources. loadLevel
 * must run before update, draw or refreshTexture, and reset must run before another loadLevel.
 * Each frame, update steps the physics in fixed slices and interpolates the graphics. It then
 * moves a released ball into the shot list and tweens the next ball from the container to the
 * slingshot. The public static scale and registration fields map object coordinates to the screen
 * and can be read from outside this class.
 */
package com.talvanor.knockdowntwo.screen;

import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.talvanor.knockdowntwo.BunchTextureLoader;
import com.talvanor.knockdowntwo.GameActivity;
import com.talvanor.knockdowntwo.GameSurfaceRenderer;
import com.talvanor.knockdowntwo.SoundManager;
import com.talvanor.knockdowntwo.component.playcomponent.B2BodyCustomContactListener;
import com.talvanor.knockdowntwo.component.playcomponent.Ball;
import com.talvanor.knockdowntwo.component.playcomponent.BallInHand;
import com.talvanor.knockdowntwo.component.playcomponent.BallInHandContainer;
import com.talvanor.knockdowntwo.component.playcomponent.BoundryWall;
import com.talvanor.knockdowntwo.component.playcomponent.Box;
import com.talvanor.knockdowntwo.component.playcomponent.Ground;
import com.talvanor.knockdowntwo.component.playcomponent.Platform;
import com.talvanor.knockdowntwo.component.playcomponent.PlayBackground;
import com.talvanor.knockdowntwo.component.playcomponent.SlingShot;
import com.talvanor.knockdowntwo.component.playcomponent.TrajectoryDot;
import com.talvanor.knockdowntwo.component.screencomponent.InnockButton;
import com.talvanor.knockdowntwo.data.BoxData;
import com.talvanor.knockdowntwo.data.LevelData;
import com.talvanor.knockdowntwo.data.PlatformData;
import com.talvanor.knockdowntwo.utils.Tween;

import java.util.ArrayList;

import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.World;

/**
 * Owns the physics world and every play component of the current level; touch input drives both
 * the slingshot and the camera pan and zoom.
 */
public class PlayScreen extends Window
{
	private static final String TAG							= "PlayScreen";
	/**
	 * Box2D positions are in metres; multiplying by this gives object coordinates, so a body at
	 * 3.5 m is drawn at 350.
	 */
	public static final int		WORLD_SCALE					= 100;
	/**
	 * Fixed physics step of one sixtieth of a second; update consumes accumulated frame time in
	 * slices of this size.
	 */
	public static final float	TIME_STEP					= 1.0f / 60.0f;
	/**
	 * Iteration counts used for every world step, in the real world and in the throwaway
	 * trajectory world alike.
	 */
	public static final int		VEL_ITERATION				= 6;
	public static final int		POS_ITERATION				= 2;

	/**
	 * update advances only while RUNNING, and onTouchEvent reacts only then as well.
	 */
	public static final int		LEVEL_STATUS_RUNNING		= 0;
	public static final int		LEVEL_STATUS_PAUSED			= 1;
	public static final int		LEVEL_STATUS_FINISHED		= 2;

	/**
	 * Stored in levelFinishStatus, which stays 0 until the level finishes.
	 */
	public static final int		LEVEL_FINISH_STATUS_SUCCESS	= 2;
	public static final int		LEVEL_FINISH_STATUS_FAILED	= 1;

	/**
	 * Marks that no pointer is being tracked for dragging the view.
	 */
	private static final int	INVALID_POINTER_ID			= -1;




	/**
	 * Created on the UI thread after the constructor returns, so it can be null for the first
	 * events; touch code checks for that.
	 */
	private ScaleGestureDetector	mScaleDetector;

	/**
	 * Object-to-screen mapping is screen = poRegPoint + object * poScale, which onTouchEvent
	 * inverts; onScale clamps this between the level's min and max scale.
	 */
	public static float				poScale						= 1.0f;				// Scale factor of screen
																					// object
	public static float				bScale						= 1.0f;				// Scale factor of screen
																					// background object
	public static PointF			poRegPoint					= new PointF(0, 0);	// the registration point
																					// of po
	public static PointF			bRegPoint					= new PointF(0, 0);	// the registration point
																					// of b

	private LevelData				level;
	/**
	 * One world lives for the screen's whole life; reset removes bodies from it, and only destroy
	 * drops it.
	 */
	private World					box2Dworld;

	// Components
	private PlayBackground		background;
	private BoundryWall			boundryWall;
	private Ground				ground;
	private ArrayList<Platform>	platforms	= new ArrayList<Platform>();
	private SlingShot			slingShot;
	private Ball				ballToShoot;				// ball is not shot yet by user
	/**
	 * The most recent shot ball until it first touches something; it is also kept in ballsShooted.
	 */
	private Ball				ballShooted;
	/**
	 * Every launched ball, kept until its phase becomes PHASE_TO_BE_REMOVED.
	 */
	private ArrayList<Ball>		ballsShooted		= new ArrayList<Ball>();
	private ArrayList<Box>		boxes				= new ArrayList<Box>();
	/**
	 * Rebuilt on each slingshot force change and cleared on release.
	 */
	private ArrayList<TrajectoryDot>	trajectoryDots	= new ArrayList<TrajectoryDot>();

	/**
	 * Moves the next ball from the container to the slingshot centre; the slingshot stays disabled
	 * while this is non-null.
	 */
	private Tween						ballTakeTween;
	private BallInHandContainer			bhContainer;

	/**
	 * Leftover frame time shorter than one step; its ratio to TIME_STEP is the interpolation
	 * alpha.
	 */
	private float deltaTimeAccumulator = 0;
	
	//pause button
	private InnockButton			pauseButton;

	/**
	 * False while the slingshot is stretched, so pulling the sling does not also pan or zoom the
	 * view.
	 */
	private boolean canScaleScreen = false;

	private GameSurfaceRenderer	renderer;
	public int					levelStatus				= LEVEL_STATUS_RUNNING;
	public int					levelFinishStatus		= 0;
	/**
	 * Counted on each release and compared with level.successStars to award stars.
	 */
	private int					ballShootedCount		= 0;
	/**
	 * Ranges from 0 to 3; it stays 0 if the shot count exceeds every threshold.
	 */
	public int					successStar				= 0;
	/**
	 * Set when the pause button is touched; nothing in this class clears it.
	 */
	public boolean 				isPausedButtonPressed 	= false;

	// these variables are used when user draging background
	private PointF lastTouchPoint = new PointF();
	/**
	 * Id of the pointer whose movement pans the view; lastTouchPoint holds its previous scaled
	 * position.
	 */
	private int mActivePointerId = INVALID_POINTER_ID;
	
	//these variables are used in scaling screen
	private float leftBorder = 0;
	/**
	 * Clamp range for poRegPoint, recomputed by calculateBorders whenever the level or poScale
	 * changes.
	 */
	private float rightBorder = 0;
	private float topBorder = 0;
	private float bottomBorder = 0;

	// ---------------------------------- MEMBER METHOD
	// ----------------------------------------
	// Class' Getters
	public int getLevelStatus()
	{
		return levelStatus;
	}

	public int getLevelFinishStatus()
	{
		return levelFinishStatus;
	}

	/**
	 * Loads textures and sounds, then creates the world, its contact listener and a slingshot at
	 * the origin; level components stay null until loadLevel.
	 */
	public PlayScreen(GameSurfaceRenderer renderer)
	{
		this.renderer = renderer;

		// Textures and sounds loaded here are released in destroy with the same path and sound
		// group.
		BunchTextureLoader.loadTextures(BunchTextureLoader.PLAY_SCREEN_TEXTURES_PATH);

		// init Box2D world
		box2Dworld = createABox2DWorld();
		setBox2DWorldListener(box2Dworld);

		slingShot = new SlingShot(new PointF(0, 0), box2Dworld);
		
		// init button

		pauseButton = new InnockButton(718, 10, "img/common/pause_button.png",
							new RectF(0, 0, 128, 128),
							new RectF(0, 0, 76, 76));
		
		// init gesture detector
		((GameActivity) renderer.context).runOnUiThread(new Runnable()										   
		{
			@Override
			public void run()
			{
				mScaleDetector = new ScaleGestureDetector(renderer.context, new ScaleListener());
			}
		});

		renderer.soundManager.loadSounds(SoundManager.SOUND_GROUP_PLAY);
	}

	@Override
	public void refreshTexture()
	{
		BunchTextureLoader.loadTextures(BunchTextureLoader.PLAY_SCREEN_TEXTURES_PATH);
		
		slingShot.refreshTexture();
		background.refreshTexture();
		ground.refreshTexture();
		if (ballToShoot != null)
			ballToShoot.refreshTexture();

		int i;
		
		for (i = 0; i < ballsShooted.size(); i++)
			ballsShooted.get(i).refreshTexture();

		if (ballShooted != null)
			ballShooted.refreshTexture();

		for (i = 0; i < boxes.size(); i++)
			boxes.get(i).refreshTexture();

		for (i = 0; i < platforms.size(); i++)
			platforms.get(i).refreshTexture();

		bhContainer.refreshTexture();
		
		for (i = 0; i < trajectoryDots.size(); i++)
			trajectoryDots.get(i).refreshTexture();
		
		pauseButton.refreshTexture();
	}

	/**
	 * Re-enables input and makes update advance the level again.
	 */
	public void resume()
	{
		levelStatus = LEVEL_STATUS_RUNNING;
		enabled = true;
	}

	/**
	 * Freezes update and input; physics time does not accumulate while paused.
	 */
	public void pause()
	{
		levelStatus = LEVEL_STATUS_PAUSED;
		enabled = false;
	}

	private World createABox2DWorld()
	{
		// Gravity points to positive y, so bodies fall toward larger y, matching screen
		// coordinates where y grows downward; the second argument lets bodies sleep.
		Vec2 gravity = new Vec2(0, 9.8f);
		return new World(gravity, true);
	}

	private void setBox2DWorldListener(World world)
	{
		world.setContactListener(new B2BodyCustomContactListener());
	}

	/**
	 * Sets the scale first because calculateBorders depends on it, then clamps the registration
	 * point toward 0. For example, a scaled area 1200 wider than the screen gives leftBorder -1200
	 * and rightBorder 0, so x becomes 0 and the left edge shows.
	 */
	public void loadLevel(LevelData level)
	{
		this.level = level;
		poScale = level.startScale;
		updateBackgroundScale();
		calculateBorders();
		poRegPoint.x = Math.max(leftBorder, Math.min(0, rightBorder));
		// For a level taller than the screen this yields 0, so the top edge shows; for a shorter
		// one both borders equal the positive gap, which pushes the area to the bottom.
		poRegPoint.y = Math.max(topBorder, Math.min(0, bottomBorder));
		updateBackgroundRegPoint();

		// create background
		this.background = new PlayBackground(level.areaSize);

		// create ground
		this.ground = new Ground(box2Dworld, new PointF(0, level.groundY), level.areaSize);

		// create boundry wall
		this.boundryWall = new BoundryWall(box2Dworld, new PointF(0, 0), level.areaSize);

		// create slingShot
		this.slingShot.setPosition(new PointF(level.slingShot.x, level.slingShot.y));
		
		// create ball in hand container
		this.bhContainer = new BallInHandContainer(renderer, new PointF(14, 14), level.balls);

		// create ball to shoot
		this.ballToShoot = new Ball(new PointF());
		// The ball sits at the seat, facing opposite the slingshot angle; update repeats this
		// while the sling is stretched.
		ballToShoot.updatePositionWithSlingShot(slingShot.seatPosition, slingShot.angleRadian - (float) Math.PI);
		slingShot.enabled = true;

		int i;
		
		// create platforms
		for (i = 0; i < level.platforms.size(); i++)
		{
			PlatformData pd = level.platforms.get(i);
			// Lists are appended to, not replaced, so reset must have emptied them before a second
			// load.
			this.platforms.add(new Platform(pd, box2Dworld));
		}

		// create boxes
		for (i = 0; i < level.boxes.size(); i++)
		{
			BoxData bxd = level.boxes.get(i);
			this.boxes.add(new Box(new PointF(bxd.x, bxd.y), bxd.type, box2Dworld));
		}

		levelStatus = LEVEL_STATUS_RUNNING;
	}

	/**
	 * Returns the screen to its pre-load state while keeping the world and slingshot: statics get
	 * fresh PointF objects, and each body is removed from the world before its object is dropped;
	 * it expects a loaded level, since ground and others are used without checks.
	 */
	public void reset()
	{
		// Reset Background's and components's properties
		poScale  					= 1.0f;
		bScale						= 1.0f;
		poRegPoint					= new PointF(0, 0);
		bRegPoint					= new PointF(0, 0);
		
		leftBorder					= 0;
		rightBorder					= 0;
		topBorder					= 0;
		bottomBorder				= 0;
		
		ballShootedCount			= 0;
		successStar					= 0;		
		
		slingShot.reset();
		// Disable slingshot
		slingShot.enabled = false;
		
		ballShooted				= null;
		
		// destroy ground
		ground.destroy(box2Dworld);
		ground = null;
		
		// destroy boundryWall
		boundryWall.destroy(box2Dworld);
		boundryWall = null;
		
		// destroy background
		background.destroy();
		background = null;
		
		// destroy bhContainer
		bhContainer.destroy();
		bhContainer = null;
	
		// destroy trajectory dots
		while (trajectoryDots.size() > 0)
			trajectoryDots.remove(0);
		
		// destroy ball to shoot
		if (ballToShoot != null) {
			ballToShoot.destroy(box2Dworld);
			ballToShoot = null;
		}
		
		// destroy balls in list
		while (ballsShooted.size() > 0)
		{
			// Removing from the front after each destroy empties the list without index
			// bookkeeping.
			ballsShooted.get(0).destroy(box2Dworld);
			ballsShooted.remove(0);
		}

		// destroy boxes in list
		while (boxes.size() > 0)
		{
			boxes.get(0).destroy(box2Dworld);
			boxes.remove(0);
		}
		
		// destroy platforms in list
		while (platforms.size() > 0)
		{
			platforms.get(0).destroy(box2Dworld);
			platforms.remove(0);
		}
		
		ballTakeTween 			= null;
	}

	/**
	 * Runs one frame while the level is running. It steps physics, interpolates drawing, handles
	 * slingshot release, culls finished balls and boxes, feeds the next ball and checks for a win,
	 * a loss or a pause.
	 */
	@Override
	public void update(float deltaTime)
	{
		if (levelStatus == LEVEL_STATUS_RUNNING)
		{
			// update box2d world
			// Fixed timestamp deltaTime.
			// The overflow of deltaTime will be added to the next frame.
			deltaTimeAccumulator += deltaTime;
			// For example, deltaTime 0.04 with an empty accumulator runs two steps, leaving about
			// 0.0067 s, so alpha is about 0.4.
			while (deltaTimeAccumulator >= TIME_STEP)
			{
				int i;
				// Copy body's state before stepping box2d world
				for (i = 0; i < ballsShooted.size(); i++)
					ballsShooted.get(i).copyBodyState();

				if (ballShooted != null)
					ballShooted.copyBodyState();

				for (i = 0; i < boxes.size(); i++)
					boxes.get(i).copyBodyState();

				for (i = 0; i < platforms.size(); i++)
					platforms.get(i).copyBodyState();

				// Copy completed

				box2Dworld.step(TIME_STEP, VEL_ITERATION, POS_ITERATION);
				box2Dworld.clearForces();
				// Important: The PreviousX/PreviousY/PreviousAngleRadian property
				// is copied every time BEFORE the box2dWorld is updated

				deltaTimeAccumulator -= TIME_STEP;

				// Platforms also get their own update once per fixed step, not once per frame.
				for (i = 0; i < platforms.size(); i++) {
					// update platform in fixed timestep
					platforms.get(i).update(TIME_STEP);
				}
			}

			// Based on time remaining deltaTimeAccumulator , calculate the inner alpha to update state
			// for drawing
			float timeAlpha = deltaTimeAccumulator / TIME_STEP;

			// ---------------------------------- UPDATE PROCESS
			// ----------------------------------------
			int i;
			
			for (i = 0; i < ballsShooted.size(); i++) {
				ballsShooted.get(i).updateGraphics(timeAlpha);
			}

			if (ballShooted != null)
				ballShooted.updateGraphics(timeAlpha);

			for (i = 0; i < boxes.size(); i++) {
				boxes.get(i).updateGraphics(timeAlpha);
			}

			for (i = 0; i < platforms.size(); i++) {
				platforms.get(i).updateGraphics(timeAlpha);
			}

			// update slingShot
			slingShot.update();
			// While the sling is stretched, the ball follows the seat.
			if (slingShot.stretchabled && ballToShoot != null) {
				ballToShoot.updatePositionWithSlingShot(slingShot.seatPosition, slingShot.angleRadian - (float) Math.PI);
			}
			// The flag is consumed here so the trajectory is rebuilt once per force change.
			if (slingShot.forceChanged) {
				slingShot.forceChanged = false;
				createAimTrajectory();
			}

			// Order matters: the ball is shot and moved into the lists before ballToShoot is
			// nulled. The force uses the same scaling as createAimTrajectory, so the launch
			// follows the previewed dots.
			if (slingShot.isReleased) {
				slingShot.isReleased = false;
				// remove trajectory
				while (trajectoryDots.size() > 0)
					trajectoryDots.remove(0);

				// disable slingShot
				slingShot.enabled = false;

				// shoot ball
				ballToShoot.shoot(box2Dworld, new PointF(slingShot.force.x * 80.0f * level.slingShot.forceTimes, slingShot.force.y * 80.0f * level.slingShot.forceTimes));
				renderer.soundManager.playSound(renderer.soundManager.ballThrowSoundID);

				ballShootedCount++;
				// move ball to list
				ballShooted = ballToShoot; // one ball is being shooted by
												// player
				ballsShooted.add(ballToShoot);
				ballToShoot = null; // no ball to shoot right now, take a
										// ball from bhContainer

				// reset slingShot
				slingShot.reset();
			}
			//Check status of slingshot
			if (slingShot == null || slingShot.stretchabled)
				canScaleScreen = false;
			else
				canScaleScreen = true;

			// update balls
			for (i = 0; i < ballsShooted.size(); i++) {
				Ball b = ballsShooted.get(i);
				b.update(deltaTime, renderer.soundManager);
				if (b.phase == Ball.PHASE_TO_BE_REMOVED) {
					b.destroy(box2Dworld);
					ballsShooted.remove(i);
					// Stepping the index back keeps the element shifted into slot i from being
					// skipped.
					--i;
					continue;
				}
			}

			if (ballShooted != null) {
				// The next ball is fetched only after the shot ball hits something. The container
				// position is converted to object coordinates with the inverse of the screen
				// mapping, so the tween starts where the ball was drawn.
				if (ballShooted.hasBallTouchedAnything()) {
					ballShooted = null;
					BallInHand bh = bhContainer.removeFirstBall();
					if (bh != null) {
						// create tween list from bhContainer position to slingShot center position
						float start[] = { (bh.position.x-poRegPoint.x)/poScale, (bh.position.y-poRegPoint.y)/poScale };
						float end[] = {slingShot.centerPosition.x, slingShot.centerPosition.y};
						bh.destroy();
						// Tween runs for 500 units of time, and update feeds it milliseconds, so
						// it lasts half a second.
						ballTakeTween = new Tween(start, end, 500, 2);
						ballToShoot = new Ball(new PointF());
					} else {
						// With the container empty, ballToShoot stays null; this feeds the failure
						// check below.
						ballToShoot = null;
					}
				}
			}

			// update boxes
			for (i = 0; i < boxes.size(); i++) {
				Box b = boxes.get(i);
				b.update(deltaTime, renderer.soundManager);
				if (b.phase == Box.PHASE_TO_BE_REMOVED) {
					b.destroy(box2Dworld);
					boxes.remove(i);
					--i;
				}
			}

			if (ballTakeTween != null) {
				ballTakeTween.update((int) (1000 * deltaTime));
				if (ballToShoot != null)
					ballToShoot.setPosition(new PointF(ballTakeTween.positions[0], ballTakeTween.positions[1]));
				// The slingshot becomes usable again only when the ball reaches its centre.
				if (ballTakeTween.isMotionFinished) {
					ballTakeTween = null;
					slingShot.enabled = true;
				}
			}

			// update ball in hand container
			bhContainer.update(deltaTime);

			// check for success case
			if (boxes.size() == 0) {
				// level finished
				for (i = 0; i < 3; i++) {
					if (ballShootedCount <= level.successStars[i]) {
						successStar = 3 - i;
						break;
					}
				}
				levelStatus = LEVEL_STATUS_FINISHED;
				levelFinishStatus = LEVEL_FINISH_STATUS_SUCCESS;
				enabled = false;
			} else if (ballToShoot == null && ballsShooted.size() == 0) {
				// check if all boxes is freezed
				boolean allBoxFreezed = true;
				for (i = 0; i < boxes.size(); i++) {
					Box b = boxes.get(i);
					if (b.phase != Box.PHASE_ON_MISSION || b.isInMotion) {
						allBoxFreezed = false;
						break;
					}
				}
				if (allBoxFreezed) {
					// level finished
					levelStatus = LEVEL_STATUS_FINISHED;
					levelFinishStatus = LEVEL_FINISH_STATUS_FAILED;
					enabled = false;
				}
			}
			//Update pause Button
			if (pauseButton.getIsTouched()) {
				pauseButton.reset();
				pause();
				isPausedButtonPressed = true;
			}
			
		}
	}

	/**
	 * Previews the launch by simulating the ball alone in a fresh world, with no ground or boxes,
	 * so dots ignore collisions. Each of the ten dots is the body position after one more fixed
	 * step, so the dots span ten steps of flight.
	 */
	private void createAimTrajectory() {
		// remove all available trajectory
		while (trajectoryDots.size() > 0)
			trajectoryDots.remove(0);

		// create a virtual world
		World w = createABox2DWorld();

		// create virtual ball
		Body bd = ballToShoot.getBody(w, new PointF(slingShot.force.x * 80.0f * level.slingShot.forceTimes, slingShot.force.y * 80.0f * level.slingShot.forceTimes));

		// create trajectory
		int dotCount = 10;
		for (int i = 0; i < dotCount; i++) {
			w.step(TIME_STEP, VEL_ITERATION, POS_ITERATION);
			// Body positions are in metres and are scaled by WORLD_SCALE to object coordinates.
			// The scale shrinks from 1.0 on the first dot to 0.28 on the tenth.
			TrajectoryDot td = new TrajectoryDot(bd.getPosition().x * PlayScreen.WORLD_SCALE,
													bd.getPosition().y * PlayScreen.WORLD_SCALE,
													0.2f + 0.80f * (dotCount - i) / dotCount);
			trajectoryDots.add(td);
		}
	}

	// --------------------------------- EVENT HANDLER ----------------------------------------
	@Override
	public void onTouchEvent(MotionEvent event)
	{
		if (enabled && (levelStatus == LEVEL_STATUS_RUNNING)) {
			// Button event handler
			PointF scaledMousePosButton = this.renderer.getScaledTouchLocation(event.getX(), event.getY());
			pauseButton.onTouchEvent(event.getAction(), scaledMousePosButton);
			
			// Slingshot events handler
			PointF scaledP = this.renderer.getScaledTouchLocation(event.getX(), event.getY());
			scaledP.x = (scaledP.x - poRegPoint.x)/poScale;
			scaledP.y = (scaledP.y - poRegPoint.y)/poScale;
			slingShot.onTouchEvent(event.getAction(), scaledP);

			// Pan and zoom run only when the slingshot is not stretched.
			if (canScaleScreen) {
				// Scrolling and Zooming
				if (mScaleDetector != null)
					mScaleDetector.onTouchEvent(event);
				
				final int action = event.getAction();
				switch (action & MotionEvent.ACTION_MASK)
		        {
		        case MotionEvent.ACTION_DOWN:
		            final PointF scaledPos = this.renderer.getScaledTouchLocation(event.getX(), event.getY());		            
		            lastTouchPoint.x = scaledPos.x;
		            lastTouchPoint.y = scaledPos.y;		            
		            mActivePointerId = event.getPointerId(0);
		            break;
		            
		        case MotionEvent.ACTION_MOVE:
		            // Find the index of the active pointer and fetch its position
		            if (mActivePointerId != INVALID_POINTER_ID) {
			            final int pointerIndex = event.findPointerIndex(mActivePointerId);		            
			            if (pointerIndex != -1) {
				            final PointF scaledPos1 = this.renderer.getScaledTouchLocation(event.getX(pointerIndex), event.getY(pointerIndex));
				            
				            // Panning is skipped during a pinch, but lastTouchPoint still updates,
				            // so the view does not jump when the pinch ends.
				            if (mScaleDetector != null && !mScaleDetector.isInProgress()) {
				            	final float dx = scaledPos1.x - lastTouchPoint.x;
				            	final float dy = scaledPos1.y - lastTouchPoint.y;
				            	
				    			final float newX = poRegPoint.x + dx;
				    			final float newY = poRegPoint.y + dy;
				    			// The new registration point is clamped to the borders, so the
				    			// level area cannot be dragged off the screen.
				    			poRegPoint.x = Math.max(leftBorder, Math.min(newX , rightBorder));
				    			poRegPoint.y = Math.max(topBorder, Math.min(newY , bottomBorder));
				    			updateBackgroundRegPoint();
				            }
				            		            
				            lastTouchPoint.x = scaledPos1.x;
				            lastTouchPoint.y = scaledPos1.y;
				            
			            }
		            }		            

		            break;
		        case MotionEvent.ACTION_UP: {
		        	mActivePointerId = INVALID_POINTER_ID;
		            break;
		        }

		        case MotionEvent.ACTION_CANCEL: {
		        	mActivePointerId = INVALID_POINTER_ID;
		            break;
		        }

		        // When the tracked finger lifts, tracking passes to another finger and its
		        // position becomes the new drag origin.
		        case MotionEvent.ACTION_POINTER_UP: {
		            final int pointerIndex1 = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) 
		                    >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		            final int pointerId = event.getPointerId(pointerIndex1);
		            
		            if (pointerId == mActivePointerId) {
		                // This was our active pointer going up. Choose a new
		                // active pointer and adjust accordingly.		            	
		                final int newPointerIndex = pointerIndex1 == 0 ? 1 : 0;
		                final PointF p = this.renderer.getScaledTouchLocation(event.getX(newPointerIndex), event.getY(newPointerIndex));
		                lastTouchPoint.x = p.x;
		                lastTouchPoint.y = p.y;
		                mActivePointerId = event.getPointerId(newPointerIndex);
		            }
		            break;
		        }
		        }
			}
		}
		
	}
	
	
	
	/**
	 * Zooms about the pinch focus. The object point under the focus, (f - r) / oldScale, stays
	 * under it, because r' = r + (f - r)(1 - k) with k = new scale / old scale. For r 0, f 400 and
	 * k 2, r' is -400, and object 400 still maps to screen 400.
	 */
	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
	{
		@Override
		public boolean onScale(ScaleGestureDetector detector)
		{
			float lastPoScale = poScale;
			poScale *= detector.getScaleFactor();

			// Don't let the object get too small or too large.
			poScale = Math.max(level.minScale, Math.min(poScale, level.maxScale));
			
			updateBackgroundScale();

			PointF focus = renderer.getScaledTouchLocation(detector.getFocusX(), detector.getFocusY());
			float xDiff = focus.x - poRegPoint.x;
			float yDiff = focus.y - poRegPoint.y;
			float scaleFactor = poScale / lastPoScale;
			float newX = poRegPoint.x + (xDiff - xDiff * scaleFactor);
			float newY = poRegPoint.y + (yDiff - yDiff * scaleFactor);

			// Borders depend on poScale, so they must be recomputed before the new point is
			// clamped.
			calculateBorders();
			poRegPoint.x = Math.max(leftBorder, Math.min(newX , rightBorder));
			poRegPoint.y = Math.max(topBorder, Math.min(newY , bottomBorder));
			updateBackgroundRegPoint();

			return true;
		}
	}
	
	// --------------------------------- OTHER METHODS ----------------------------------------
	private void calculateBorders() {
		float wScale = level.areaSize.x * poScale;
		if(wScale < GameSurfaceRenderer.GAME_SCREEN_WIDTH) {
			leftBorder = 0;
			rightBorder = leftBorder;
		} else {
			leftBorder = GameSurfaceRenderer.GAME_SCREEN_WIDTH - wScale;
			rightBorder = 0;
		}
		
		// a level shorter than the screen stays aligned to the bottom
		float hScale = level.areaSize.y * poScale;
		if(hScale < GameSurfaceRenderer.GAME_SCREEN_HEIGHT) {
			topBorder = GameSurfaceRenderer.GAME_SCREEN_HEIGHT - hScale;
			bottomBorder = topBorder;
		} else {
			topBorder = GameSurfaceRenderer.GAME_SCREEN_HEIGHT - hScale;
			bottomBorder = 0;
		}
	}
	
	/**
	 * The background moves a third as far from the right and bottom borders as the objects do,
	 * giving parallax: rightBorder 0 and poRegPoint.x -600 give bRegPoint.x -200.
	 */
	private void updateBackgroundRegPoint() {
		bRegPoint.x = rightBorder + (poRegPoint.x - rightBorder) / 3;
		bRegPoint.y = bottomBorder + (poRegPoint.y - bottomBorder) / 3;
	}
	
	/**
	 * Whatever branch runs, the last assignment leaves bScale equal to poScale.
	 */
	private void updateBackgroundScale() {
		if (poScale > 1) {
			bScale = 1 + (poScale-1)/1;
		} else if (poScale < 1) {
			bScale = 1 - (1-poScale)/1;
		}
		else
			bScale = 1;
		bScale = poScale;
	}

	/**
	 * Draws back to front: the ball is drawn between the slingshot's back and front layers, boxes
	 * are drawn over the balls, and the pause button only while running. Background and ground
	 * need a loaded level.
	 */
	@Override
	public void draw(GameSurfaceRenderer renderer)
	{
		int i;
		
		// draw background
		this.background.draw(renderer);
		this.ground.draw(renderer);

		// draw platforms
		for (i = 0; i < platforms.size(); i++) {
			platforms.get(i).draw(renderer);
		}

		// draw slingShot back
		slingShot.drawBack(renderer);

		// draw trajectory
		for (i = 0; i < trajectoryDots.size(); i++) {
			trajectoryDots.get(i).draw(renderer);
		}

		// draw ball to shoot
		if (ballToShoot != null) {
			ballToShoot.draw(renderer);
		}

		// draw shooted balls
		for (i = 0; i < ballsShooted.size(); i++) {
			ballsShooted.get(i).draw(renderer);
		}

		// draw slingShot front
		slingShot.drawFront(renderer);
		// draw boxes
		for (i = 0; i < boxes.size(); i++) {
			boxes.get(i).draw(renderer);
		}
		// draw balls in hand
		if (bhContainer != null)
			bhContainer.draw(renderer);

		//draw pause button
		if (levelStatus == LEVEL_STATUS_RUNNING) 
			pauseButton.draw(renderer);

	}

	@Override
	public void destroy()
	{
		Log.d(TAG, "destroy");
	

		// reset runs first so bodies are removed while the world still exists; the world is
		// dropped afterward.
		reset();
		slingShot.destroy();
		//background will be destroy in reset method
		
		mScaleDetector = null;
		box2Dworld = null;
		
		renderer.soundManager.unloadSounds(SoundManager.SOUND_GROUP_PLAY);
		BunchTextureLoader.unloadTextures(BunchTextureLoader.PLAY_SCREEN_TEXTURES_PATH);

	}

}
