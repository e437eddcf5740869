/*
 * Runs an OpenGL ES 2.0 game loop on a GLSurfaceView. It builds one textured-quad shader program,
 * fits a fixed 800x480 game area into whatever surface size arrives, and runs update then draw on
 * each frame. Activity lifecycle callbacks set the resumed, focused and surface flags, which
 * decide whether a frame advances game logic, only redraws, or does neither. A small state machine
 * holds one screen index and one popup index: update reads button flags that the screen objects
 * set from touch input, creates the next screen or popup, switches the index, destroys the old
 * object and moves the activity's ad view. Draw and touch calls go to the screen before the popup,
 * so the popup is drawn over the screen.
 */
package com.talvanor.knockdowntwo;

import android.content.Context;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;

import com.talvanor.knockdowntwo.data.DataSource;
import com.talvanor.knockdowntwo.screen.CreditScreen;
import com.talvanor.knockdowntwo.screen.HelpPopup;
import com.talvanor.knockdowntwo.screen.LevelSelectionScreen;
import com.talvanor.knockdowntwo.screen.LevelTransitionPopup;
import com.talvanor.knockdowntwo.screen.PlayScreen;
import com.talvanor.knockdowntwo.screen.QuitPopup;
import com.talvanor.knockdowntwo.screen.SettingsPopup;
import com.talvanor.knockdowntwo.screen.StartScreen;
import com.talvanor.knockdowntwo.utils.OpenGLUtils;
import com.talvanor.knockdowntwo.utils.TextureLoader;

import java.util.Date;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GameSurfaceRenderer implements GLSurfaceView.Renderer {

	private static final String TAG = "GameSurfaceRenderer";

	/**
	 * Program and attribute/uniform handles filled in by onSurfaceCreated; draw passes this
	 * renderer to each screen, which gives the screens access to them.
	 */
	public int iProgId, iAlpha, iPosition, iTexCoords, iTexLoc, iVPMatrix;

	/**
	 * Virtual game resolution: every screen draws in these coordinates, and changeRenderingSurface
	 * scales them to the real surface.
	 */
	public static final int GAME_SCREEN_WIDTH = 800;
	public static final int GAME_SCREEN_HEIGHT = 480;
	/**
	 * 800 / 480 ≈ 1.667, compared with the surface's aspect ratio to choose between bars at the
	 * sides or at the top and bottom.
	 */
	public static final float GAME_AREA_RATIO = GAME_SCREEN_WIDTH / (float) GAME_SCREEN_HEIGHT;
	
	/**
	 * Values for screenIndex; with SCREEN_NOTHING_INDEX the next update builds the start screen.
	 */
	private static final int SCREEN_NOTHING_INDEX = 0;
	private static final int SCREEN_START_INDEX = 1;
	private static final int SCREEN_CREDIT_INDEX = 2;
	private static final int SCREEN_LEVEL_INDEX = 3;
	private static final int SCREEN_PLAY_INDEX = 4;
	private static final int SCREEN_LEAVING_INDEX = 5;
	
	/**
	 * Values for popupIndex; POPUP_NOTHING_INDEX means only the screen is updated and drawn.
	 */
	private static final int POPUP_NOTHING_INDEX = 0;
	private static final int POPUP_LEVEL_TRANSITION_INDEX = 1;
	private static final int POPUP_QUIT_INDEX = 2;
	private static final int POPUP_HELP_INDEX = 3;
	private static final int POPUP_SETTINGS_INDEX = 4;

	/**
	 * Raw surface size from onSurfaceChanged, plus the letterboxed rectangle derived from it;
	 * getScaledTouchLocation uses the same rectangle to map touches.
	 */
	private int surfaceWidth = 0;
	private int surfaceHeight = 0;
	private float projectionScale = 1;
	private int projectedScreenX = 0;
	private int projectedScreenY = 0;
	private int projectedScreenWidth = GAME_SCREEN_WIDTH;
	private int projectedScreenHeight = GAME_SCREEN_HEIGHT;

	private long lastFrameTime;
	private static final int MAX_FPS = 60;
	/**
	 * Integer division, 1000 / 60 = 16 ms target per frame.
	 */
	private static final int FRAME_PERIOD = 1000 / MAX_FPS;

	public float[] m_fIdentity = new float[16];
	/**
	 * View matrix set by setLookAtM in onSurfaceCreated; the projection matrix is set by orthoM in
	 * changeRenderingSurface.
	 */
	public float[] m_fViewMatrix = new float[16];
	public float[] m_fProjMatrix = new float[16];
	public float[] m_fVPMatrix = new float[16];

	private int screenIndex = SCREEN_NOTHING_INDEX;
	private int popupIndex = POPUP_NOTHING_INDEX;
	
	/**
	 * Combined by calculateCanRender into canUpdate (all three) and canDraw (resumed and surface
	 * only).
	 */
	private boolean resumed = false;
	private boolean focused = false;
	private boolean surface = false;
	private boolean canUpdate = false;
	private boolean canDraw = false;
	
	/**
	 * True whenever updates are stopped, so the next update gets an elapsed time of 0 and not the
	 * whole gap; the play screen also reads it to open the pause popup.
	 */
	private boolean paused = true;
	/**
	 * Tells onDrawFrame to rebuild the viewport and projection before its next draw.
	 */
	private boolean surfaceChanged = false;

	/**
	 * Starts at the last unlocked level and follows the level being played.
	 */
	private int levelIndex = 0;
	
	public Context context;
	public DataSource dataSource;
	public SoundManager soundManager;
	/**
	 * Bundle set through setBundle; getBundle hands it out and clears it, and update also clears
	 * it through createFromBundle.
	 */
	private Bundle gameBundle;
	
	/**
	 * Set by onBackPressed and consumed by update, which clears it at the end of each update.
	 */
	private boolean isDeviceBackButtonPressed = false;
	/**
	 * True from showFullScreenAd until onInterstitialAdClosed; while set, the play screen skips
	 * its pause and level-end checks.
	 */
	boolean isFullScreenAd = false;
	boolean isInterstitialAdJustClosed = false;
	/**
	 * Starts at construction time, so the first full-screen ad can show only 40 s after the
	 * renderer is created.
	 */
	private long lastTimeOfFullScreenAd = new Date().getTime();

	/**
	 * Each field is null unless that screen or popup exists; the create and destroy helpers set
	 * and clear them.
	 */
	private StartScreen startScreen;
	private CreditScreen creditScreen;
	private PlayScreen playScreen;
	private LevelSelectionScreen levelSelectionScreen;
	private LevelTransitionPopup levelTransitionPopup;
	private QuitPopup quitPopup;
	private SettingsPopup settingsPopup;
	private HelpPopup helpPopup;

	public GameSurfaceRenderer(Context context) {
		this.context = context;

		// Loads saved progress and the common sounds before any GL surface exists.
		dataSource = new DataSource(context);
		levelIndex = dataSource.getLastOpenLevelIndex();
		Log.d(TAG, "levelIndex: " + levelIndex);
		soundManager = new SoundManager(context, dataSource);
		soundManager.loadBackgroundSound(R.raw.background);
		soundManager.loadSounds(SoundManager.SOUND_GROUP_COMMON);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		Log.d(TAG, "onSurfaceCreated!");
		// Eye and center share x and y, so the camera looks straight along +z from z = -5 toward
		// the z = 0 plane, with -y as up.
		float eyeX = 0.0f;
		float eyeY = GAME_SCREEN_HEIGHT;
		float eyeZ = -5.0f;

		float upX = 0.0f;
		float upY = -1.0f;
		float upZ = 0.0f;

		float centerX = 0.0f;
		float centerY = GAME_SCREEN_HEIGHT;
		float centerZ = 0.0f;

		// clear color that will be used for the color buffer for clearing it
		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1);
		// LEQUAL lets a quad at the same depth as an earlier one still pass, so later draws at
		// equal depth cover earlier ones.
		GLES20.glEnable(GLES20.GL_DEPTH_TEST);
		GLES20.glDepthFunc(GLES20.GL_LEQUAL);
		GLES20.glEnable(GLES20.GL_BLEND);
		// The ONE / ONE_MINUS_SRC_ALPHA blend matches the fragment shader multiplying all four
		// texel channels by a_alpha, so fading scales color and alpha together.
		GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

		// set camera to see things
		Matrix.setLookAtM(m_fViewMatrix, 0, eyeX, eyeY, eyeZ, centerX, centerY, centerZ, upX, upY, upZ);

		// Vertex positions are multiplied by u_VPMatrix and texture coordinates pass through
		// unchanged.
		final String strVShader = "attribute vec4 a_position;"
				+ "attribute vec2 a_texCoords;"
				+ "uniform mat4 u_VPMatrix;"
				+ "varying vec2 v_texCoords;"
				+ "void main(){"
				+ "gl_Position = u_VPMatrix * a_position;"
				+ "v_texCoords = a_texCoords;}";

		final String strFShader = "precision mediump float;"
				+ "varying vec2 v_texCoords;"
				+ "uniform sampler2D u_texId;"
				+ "uniform float a_alpha;"
				+ "void main(){"
				+ "gl_FragColor = texture2D(u_texId, v_texCoords) * a_alpha;}";

		// create render program
		iProgId = OpenGLUtils.LoadProgram(strVShader, strFShader);
		// get locations of attributes and uniforms
		iPosition = GLES20.glGetAttribLocation(iProgId, "a_position");
		// The handle names must match the identifiers in the shader strings above.
		iAlpha = GLES20.glGetUniformLocation(iProgId, "a_alpha");
		iTexCoords = GLES20.glGetAttribLocation(iProgId, "a_texCoords");
		iTexLoc = GLES20.glGetUniformLocation(iProgId, "u_texId");
		iVPMatrix = GLES20.glGetUniformLocation(iProgId, "u_VPMatrix");
		// sign up to use those attributes
		GLES20.glUseProgram(iProgId);
		// Enabled once for each new surface, for the single program made here.
		GLES20.glEnableVertexAttribArray(iPosition);
		GLES20.glEnableVertexAttribArray(iTexCoords);
		
		// reload all textures for the new surface
		TextureLoader.clear();
		refreshTextures();

		// Setting surface makes drawing possible again once the activity is resumed.
		surface = true;
		calculateCanRender();
	}
	
	public void onStart() {
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		Log.d(TAG, "onSurfaceChanged");
		// Only records the size; onDrawFrame applies it on its next drawn frame.
		surfaceWidth = width;
		surfaceHeight = height;
		surfaceChanged = true;
	}

	public void onResume() {
		Log.d(TAG, "onSurfaceResumed");
		resumed = true;
		calculateCanRender();
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		Log.d(TAG, "onWindowFocusChanged : " + hasFocus);
		focused = hasFocus;
		calculateCanRender();
		// Losing focus stops updates but not drawing; update restores the music volume once it
		// runs again.
		if (!hasFocus) {
			Log.d(TAG, "focus goes out");
			soundManager.reduceBGSoundVolume();
		}
	}

	public void onPause() {
		Log.d(TAG, "onSurfacePaused");
		resumed = false;
		calculateCanRender();
		// Pausing stops both updating and drawing and pauses the background music, which update
		// resumes when music is on.
		soundManager.pauseBGSound();
	}
	
	public void onStop() {
	}

	public void onSurfaceDestroyed() {
		Log.d(TAG, "onSurfaceDestroyed");
		surface = false;
		calculateCanRender();
	}

	/**
	 * Fits 800x480 into the surface without stretching. For 1920x1080, 1.778 >= 1.667 gives scale
	 * 1080 / 480 = 2.25, width 1800, x = (1920 - 1800) / 2 = 60, y = 0. For 1024x768, 1.333 <
	 * 1.667 gives scale 1.28, height 614, y = 76 (from 76.8).
	 */
	private void changeRenderingSurface() {
		if (surfaceWidth / (float) surfaceHeight >= GAME_AREA_RATIO) {
			projectionScale = surfaceHeight / (float) GAME_SCREEN_HEIGHT;
		} else {
			projectionScale = surfaceWidth / (float) GAME_SCREEN_WIDTH;
		}

		projectedScreenWidth = (int) (projectionScale * GAME_SCREEN_WIDTH);
		projectedScreenX = (int) ((surfaceWidth - projectionScale * GAME_SCREEN_WIDTH) / 2);
		projectedScreenHeight = (int) (projectionScale * GAME_SCREEN_HEIGHT);
		projectedScreenY = (int) ((surfaceHeight - projectionScale * GAME_SCREEN_HEIGHT) / 2);

		GLES20.glViewport(projectedScreenX, projectedScreenY, projectedScreenWidth, projectedScreenHeight);
		GLES20.glScissor(projectedScreenX, projectedScreenY, projectedScreenWidth, projectedScreenHeight);
		// Game coordinates 0..800 by 0..480 fill the letterboxed viewport whatever the surface
		// size; the depth range 0..6 covers the z = 0 plane, 5 units from the eye.
		Matrix.orthoM(m_fProjMatrix, 0, 0, GAME_SCREEN_WIDTH, 0, GAME_SCREEN_HEIGHT, 0, 6f);
	}

	private void calculateCanRender() {
		// Drawing does not need focus, so the last frame stays on screen when another window takes
		// focus.
		canUpdate = resumed && focused && surface;
		canDraw = resumed && surface;

		// Marking paused when updates stop resets the frame clock and triggers the play screen's
		// pause popup when updates resume.
		if (!canUpdate) {
			paused = true;
		}
	}
	
	public Bundle getBundle() {
		// The caller takes the bundle; a second call returns null until setBundle runs again.
		Bundle tempBundle = gameBundle;
		gameBundle = null;
		return tempBundle;
	}
	
	public void setBundle(Bundle bundle) {
		Log.d(TAG, "putBundle ");
		gameBundle = bundle;
	}
	
	@Override
	public void onDrawFrame(GL10 gl) {
		long beginTime = System.currentTimeMillis();
		if (canUpdate) {
			// After a stop the first update gets 0 s, not the time spent paused.
			if (paused)
				lastFrameTime = beginTime;
			
			// Elapsed time in seconds, for example 16 ms gives 0.016.
			update((beginTime - lastFrameTime) / 1000.0f);
			
			lastFrameTime = beginTime;
			// paused is cleared only after update returns, so the first update after a resume
			// still sees it true.
			paused = false;
		}
		if (canDraw) {
			if (surfaceChanged) {
				surfaceChanged = false;
				changeRenderingSurface();
			}
			draw();
		}
		
		// frame rate limiter
		long timeDiff = System.currentTimeMillis() - beginTime;
		// For example, 5 ms of work sleeps 11 ms; work that takes 16 ms or more sleeps 0.
		int sleepTime = (int) (FRAME_PERIOD - timeDiff);
		if (sleepTime > 0) {
			try {
				Thread.sleep(sleepTime);
			} catch (InterruptedException e) {}
		}
	}
	
	private void refreshTextures() {
		// Common textures come first, then each screen or popup that still exists reloads its own.
		BunchTextureLoader.loadTextures(BunchTextureLoader.COMMON_TEXTURES_PATH);
		if (startScreen != null) {
			startScreen.refreshTexture();
		}
		if (creditScreen != null) {
			creditScreen.refreshTexture();
		}
		if (levelSelectionScreen != null) {
			levelSelectionScreen.refreshTexture();
		}
		if (playScreen != null) {
			playScreen.refreshTexture();
		}
		if (quitPopup != null) {
			quitPopup.refreshTexture();
		}
		if (settingsPopup != null) {
			settingsPopup.refreshTexture();
		}
		if (helpPopup != null) {
			helpPopup.refreshTexture();
		}
		if (levelTransitionPopup != null) {
			levelTransitionPopup.refreshTexture();
		}
	}
	
	private void createFromBundle() {
		Log.d(TAG, "creating from bundle");
		// Discards the bundle after logging, so update handles each bundle only once.
		gameBundle = null;
	}
	
	/**
	 * Order per frame: bundle, music, current screen, current popup, then the back-press flag is
	 * cleared, so a back press that nothing used is dropped.
	 */
	private void update(float elapsedTime) {
		// bundle handling
		if (gameBundle != null) {
			createFromBundle();
		}
		
		// Restarts paused music and restores the volume lowered on focus loss, but only while the
		// music setting is on.
		if (dataSource.getIsMusicOn() && !soundManager.bgSoundResumed) {
			soundManager.resumeBGSound();
		}
		if (dataSource.getIsMusicOn() && !soundManager.bgSoundVolume) {
			soundManager.resetBGSoundVolume();
		}
		
		// update current screen
		switch (screenIndex) {
			case SCREEN_NOTHING_INDEX:
				// Runs on the first update, so the start screen appears once the surface can
				// update.
				createStartScreen();
				showScreen(SCREEN_START_INDEX);
				startScreen.setEnabled(true);
				break;
			case SCREEN_START_INDEX:
				startScreen.update(elapsedTime);
				// The start screen is disabled while the quit or settings popup is up; the quit
				// popup's No button or closing settings enables it again.
				if (startScreen.getEnabled() && isDeviceBackButtonPressed) {
					isDeviceBackButtonPressed = false;
					startScreen.setEnabled(false);
					createQuitPopup();
					showPopup(POPUP_QUIT_INDEX);
					quitPopup.setEnabled(true);
				}
				if (startScreen.isPlayButtonPressed) {
					createLevelSelectionScreen();
					showScreen(SCREEN_LEVEL_INDEX);
					levelSelectionScreen.setEnabled(true);
					// The new screen is created and shown before the old one is destroyed.
					destroyStartScreen();
				} else if (startScreen.isSettingsButtonPressed) {
					startScreen.setEnabled(false);
					createSettingsPopup();
					showPopup(POPUP_SETTINGS_INDEX);
					settingsPopup.setEnabled(true);
				}
				break;
			case SCREEN_LEVEL_INDEX:
				levelSelectionScreen.update(elapsedTime);
				if ((levelSelectionScreen.getEnabled() && isDeviceBackButtonPressed)
						|| levelSelectionScreen.isBackButtonPressed) {
					isDeviceBackButtonPressed = false;
					createStartScreen();
					showScreen(SCREEN_START_INDEX);
					startScreen.setEnabled(true);
					destroyLevelSelectionScreen();
				} else if (levelSelectionScreen.getSelectedLevelIndex() > -1) {
					levelIndex = levelSelectionScreen.getSelectedLevelIndex();
					createPlayScreen();
					showScreen(SCREEN_PLAY_INDEX);
					destroyLevelSelectionScreen();
					// Level 0 opens the help popup over a paused play screen; its OK button
					// resumes play.
					if (levelIndex == 0) {
						playScreen.pause();
						createHelpPopup();
						showPopup(POPUP_HELP_INDEX);
						helpPopup.setEnabled(true);
					} else {
						playScreen.setEnabled(true);
					}
				}
				break;
			case SCREEN_CREDIT_INDEX:
				creditScreen.update(elapsedTime);
				if (creditScreen.getEnabled() && isDeviceBackButtonPressed
						|| creditScreen.isBackButtonPressed) {
					isDeviceBackButtonPressed = false;
					createStartScreen();
					showScreen(SCREEN_START_INDEX);
					startScreen.setEnabled(true);
					destroyCreditScreen();
				}
				break;
			case SCREEN_PLAY_INDEX:
				playScreen.update(elapsedTime);
				// While a full-screen ad shows, the pause and level-end checks wait.
				if (!isFullScreenAd) {
					// The null check keeps a second transition popup from replacing one that is
					// open or waiting behind an ad.
					if (levelTransitionPopup == null && (paused
							|| (playScreen.getEnabled() && isDeviceBackButtonPressed)
							|| playScreen.isPausedButtonPressed)) {
						isDeviceBackButtonPressed = false;
						playScreen.isPausedButtonPressed = false;
						playScreen.pause();
						createPausedPopup();
						showPopup(POPUP_LEVEL_TRANSITION_INDEX);
						levelTransitionPopup.setEnabled(true);
					}
					if (levelTransitionPopup == null && playScreen.getLevelStatus() == PlayScreen.LEVEL_STATUS_FINISHED) {
						if (playScreen.getLevelFinishStatus() == PlayScreen.LEVEL_FINISH_STATUS_SUCCESS) {
							// On success the stars are saved and the next level unlocked, unless
							// this is the last level (with 10 levels, index 9 unlocks nothing).
							dataSource.saveLevelStar(levelIndex, playScreen.successStar);
							if (levelIndex < dataSource.levels.size() - 1) {
								dataSource.setLastOpenLevelIndex(levelIndex + 1);
							}
							createLevelCompletedPopup(playScreen.successStar);
						} else {
							createLevelFailedPopup();
						}
						// The popup already exists but popupIndex is not set, so it is neither
						// drawn nor updated until the ad closes and the block below shows it.
						if (canShowFullScreenAd()) {
							showFullScreenAd();
						} else {
							showPopup(POPUP_LEVEL_TRANSITION_INDEX);
							levelTransitionPopup.setEnabled(true);
							soundManager.playSound((levelTransitionPopup.getType() == LevelTransitionPopup.TYPE_SUCCEEDED)
									? soundManager.levelCompletedSoundID : soundManager.levelFailedSoundID);
						}
					}
				}
				// Set by onInterstitialAdClosed; shows the popup created before the ad.
				if (isInterstitialAdJustClosed) {
					isInterstitialAdJustClosed = false;
					showPopup(POPUP_LEVEL_TRANSITION_INDEX);
					levelTransitionPopup.setEnabled(true);
					soundManager.playSound((levelTransitionPopup.getType() == LevelTransitionPopup.TYPE_SUCCEEDED)
							? soundManager.levelCompletedSoundID : soundManager.levelFailedSoundID);
				}
				break;
			default:
				break;
		}
		
		// update current popup
		switch (popupIndex) {
			case POPUP_LEVEL_TRANSITION_INDEX:
				levelTransitionPopup.update(elapsedTime);
				// Back and the level button both go to level selection and drop the play screen;
				// popupIndex is reset before the popup is destroyed so the popup switch never
				// reaches a null popup.
				if (levelTransitionPopup.getEnabled() && isDeviceBackButtonPressed) {
					isDeviceBackButtonPressed = false;
					createLevelSelectionScreen();
					showScreen(SCREEN_LEVEL_INDEX);
					levelSelectionScreen.setEnabled(true);
					destroyPlayScreen();
					popupIndex = POPUP_NOTHING_INDEX;
					destroyLevelTransitionPopup();
				} else if (levelTransitionPopup.isLevelButtonClicked) {
					createLevelSelectionScreen();
					showScreen(SCREEN_LEVEL_INDEX);
					levelSelectionScreen.setEnabled(true);
					destroyPlayScreen();
					popupIndex = POPUP_NOTHING_INDEX;
					destroyLevelTransitionPopup();
					((GameActivity) context).changeAdPosition(Gravity.BOTTOM | Gravity.END);
				} else if (levelTransitionPopup.isRestartButtonClicked) {
					// Restart clears the play screen and reloads the same level.
					playScreen.reset();
					playScreen.loadLevel(dataSource.levels.get(levelIndex));
					popupIndex = POPUP_NOTHING_INDEX;
					destroyLevelTransitionPopup();
					playScreen.setEnabled(true);
					((GameActivity) context).showHideAdView(false);
				} else if (levelTransitionPopup.isResumeButtonClicked) {
					playScreen.resume();
					popupIndex = POPUP_NOTHING_INDEX;
					destroyLevelTransitionPopup();
					playScreen.setEnabled(true);
					((GameActivity) context).showHideAdView(false);
				} else if (levelTransitionPopup.isHelpButtonClicked) {
					// Help swaps in the help popup; its OK button later calls playScreen.resume.
					createHelpPopup();
					showPopup(POPUP_HELP_INDEX);
					helpPopup.setEnabled(true);
					destroyLevelTransitionPopup();
				} else if (levelTransitionPopup.isNextButtonClicked) {
					playScreen.reset();
					// On the last level, Next reloads that same level, because the index stays
					// put.
					if (levelIndex < dataSource.levels.size() - 1) {
						levelIndex++;
					}
					playScreen.loadLevel(dataSource.levels.get(levelIndex));
					popupIndex = POPUP_NOTHING_INDEX;
					destroyLevelTransitionPopup();
					playScreen.setEnabled(true);
					((GameActivity) context).showHideAdView(false);
				}
				break;
			case POPUP_QUIT_INDEX:
				quitPopup.update(elapsedTime);
				// Back or Yes ends the game; the return skips the rest of this update.
				if ((quitPopup.getEnabled() && isDeviceBackButtonPressed) || quitPopup.isYesButtonPressed) {
					exitGame();
					return;
				} else if (quitPopup.isNoButtonPressed) {
					popupIndex = POPUP_NOTHING_INDEX;
					destroyQuitPopup();
					startScreen.setEnabled(true);
				}
				break;
			case POPUP_HELP_INDEX:
				helpPopup.update(elapsedTime);
				if (helpPopup.isOkButtonPressed) {
					popupIndex = POPUP_NOTHING_INDEX;
					destroyHelpPopup();
					playScreen.resume();
				}
				break;
			case POPUP_SETTINGS_INDEX:
				settingsPopup.update(elapsedTime);
				// About opens the credit screen and drops the start screen; back or Close returns
				// to the start screen.
				if (settingsPopup.isAboutButtonClicked) {
					popupIndex = POPUP_NOTHING_INDEX;
					destroySettingsPopup();
					createCreditScreen();
					showScreen(SCREEN_CREDIT_INDEX);
					creditScreen.setEnabled(true);
					destroyStartScreen();
					((GameActivity) context).changeAdPosition(Gravity.BOTTOM | Gravity.END);
				} else if (isDeviceBackButtonPressed || settingsPopup.isCloseButtonClicked) {
					isDeviceBackButtonPressed = false;
					popupIndex = POPUP_NOTHING_INDEX;
					destroySettingsPopup();
					startScreen.setEnabled(true);
					((GameActivity) context).changeAdPosition(Gravity.BOTTOM | Gravity.START);
				}
				break;
			default:
				break;
		}
		isDeviceBackButtonPressed = false;
	}
	
	private void createStartScreen() {
		startScreen = new StartScreen(this);
	}
	
	private void destroyStartScreen() {
		// Destroy then null, so null checks in refreshTextures and onTouchEvent skip the freed
		// object.
		startScreen.destroy();
		startScreen = null;
	}
	
	private void createCreditScreen() {
		creditScreen = new CreditScreen(this);
	}
	
	private void destroyCreditScreen() {
		creditScreen.destroy();
		creditScreen = null;
	}
	
	private void createPlayScreen() {
		// Loads dataSource.levels at the current levelIndex, so the index must be valid and set
		// first.
		playScreen = new PlayScreen(this);
		playScreen.loadLevel(dataSource.levels.get(levelIndex));
	}
	
	private void destroyPlayScreen() {
		playScreen.destroy();
		playScreen = null;
	}
	
	private void createLevelSelectionScreen() {
		// Receives the current levelIndex along with the level list.
		levelSelectionScreen = new LevelSelectionScreen(this, dataSource.levels, levelIndex);
		((GameActivity) context).changeAdPosition(Gravity.BOTTOM | Gravity.END);
	}
	
	private void destroyLevelSelectionScreen() {
		levelSelectionScreen.destroy();
		levelSelectionScreen = null;
	}
	
	private void showScreen(int screenIndex) {
		// Every screen change also places the ad view: bottom-end on credit and level selection,
		// bottom-start on the start screen, hidden during play.
		this.screenIndex = screenIndex;
		switch (screenIndex) {
			case SCREEN_CREDIT_INDEX:
				((GameActivity) context).changeAdPosition(Gravity.BOTTOM | Gravity.END);
				break;
			case SCREEN_LEVEL_INDEX:
				((GameActivity) context).changeAdPosition(Gravity.BOTTOM | Gravity.END);
				break;
			case SCREEN_PLAY_INDEX:
				((GameActivity) context).showHideAdView(false);
				break;
			case SCREEN_START_INDEX:
				((GameActivity) context).changeAdPosition(Gravity.BOTTOM | Gravity.START);
				break;
		}
	}
	
	private void createPausedPopup() {
		// The paused, completed and failed popups share one field; only the completed one carries
		// a star count.
		levelTransitionPopup = new LevelTransitionPopup(this, LevelTransitionPopup.TYPE_PAUSED, levelIndex);
	}
	
	private void createLevelCompletedPopup(int starCount) {
		levelTransitionPopup = new LevelTransitionPopup(this, LevelTransitionPopup.TYPE_SUCCEEDED,
				levelIndex, starCount);
	}
	
	private void createLevelFailedPopup() {
		levelTransitionPopup = new LevelTransitionPopup(this, LevelTransitionPopup.TYPE_FAILED, levelIndex);
	}
	
	private void destroyLevelTransitionPopup() {
		levelTransitionPopup.destroy();
		levelTransitionPopup = null;
	}
	
	private void createQuitPopup() {
		quitPopup = new QuitPopup(this);
	}
	
	private void destroyQuitPopup() {
		quitPopup.destroy();
		quitPopup = null;
		((GameActivity) context).changeAdPosition(Gravity.BOTTOM | Gravity.START);
	}
	
	private void createSettingsPopup() {
		settingsPopup = new SettingsPopup(this);
	}
	
	private void destroySettingsPopup() {
		settingsPopup.destroy();
		settingsPopup = null;
	}
	
	private void createHelpPopup() {
		helpPopup = new HelpPopup(this);
	}
	
	private void destroyHelpPopup() {
		helpPopup.destroy();
		helpPopup = null;
		((GameActivity) context).showHideAdView(false);
	}
	
	private void showPopup(int popupIndex) {
		// Each popup places the ad at the top center and makes it visible.
		this.popupIndex = popupIndex;
		switch (popupIndex) {
			case POPUP_LEVEL_TRANSITION_INDEX:
				((GameActivity) context).changeAdPosition(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
				break;
			case POPUP_QUIT_INDEX:
				((GameActivity) context).changeAdPosition(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
				break;
			case POPUP_HELP_INDEX:
				((GameActivity) context).changeAdPosition(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
				break;
			case POPUP_SETTINGS_INDEX:
				((GameActivity) context).changeAdPosition(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
				break;
		}
		((GameActivity) context).showHideAdView(true);
	}
	
	private void exitGame() {
		// Background sound is unloaded before the activity finishes.
		soundManager.unloadBGSound();
		((GameActivity) context).finish();
	}
	
	private void draw() {
		// Clears both buffers, then draws the screen and then the popup, so with LEQUAL the popup
		// covers the screen; indices without a case draw nothing.
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		
		// draw screen
		switch (screenIndex) {
			case SCREEN_START_INDEX:
				startScreen.draw(this);
				break;
			case SCREEN_CREDIT_INDEX:
				creditScreen.draw(this);
				break;
			case SCREEN_LEVEL_INDEX:
				levelSelectionScreen.draw(this);
				break;
			case SCREEN_PLAY_INDEX:
				playScreen.draw(this);
				break;
		}
		// draw popup
		switch (popupIndex) {
			case POPUP_LEVEL_TRANSITION_INDEX:
				levelTransitionPopup.draw(this);
				break;
			case POPUP_QUIT_INDEX:
				quitPopup.draw(this);
				break;
			case POPUP_HELP_INDEX:
				helpPopup.draw(this);
				break;
			case POPUP_SETTINGS_INDEX:
				settingsPopup.draw(this);
				break;
		}
	}
	
	public void onTouchEvent(MotionEvent event) {
		switch (screenIndex) {
			case SCREEN_START_INDEX:
				if (startScreen != null) {
					startScreen.onTouchEvent(event);
				}
				break;
			case SCREEN_CREDIT_INDEX:
				if (creditScreen != null) {
					creditScreen.onTouchEvent(event);
				}
				break;
			case SCREEN_LEVEL_INDEX:
				if (levelSelectionScreen != null) {
					levelSelectionScreen.onTouchEvent(event);
				}
				break;
			case SCREEN_PLAY_INDEX:
				// The play screen receives touches only while its level is running, not while it
				// is paused or finished.
				if (playScreen != null && playScreen.getLevelStatus() == PlayScreen.LEVEL_STATUS_RUNNING) {
					playScreen.onTouchEvent(event);
				}
				break;
		}
		
		switch (popupIndex) {
			case POPUP_LEVEL_TRANSITION_INDEX:
				if (levelTransitionPopup != null) {
					levelTransitionPopup.onTouchEvent(event);
				}
			case POPUP_QUIT_INDEX:
				if (quitPopup != null) {
					quitPopup.onTouchEvent(event);
				}
				break;
			case POPUP_HELP_INDEX:
				if (helpPopup != null) {
					helpPopup.onTouchEvent(event);
				}
				break;
			case POPUP_SETTINGS_INDEX:
				if (settingsPopup != null) {
					settingsPopup.onTouchEvent(event);
				}
				break;
		}
	}
	
	/**
	 * Converts surface pixels to game coordinates with the letterbox values; for 1920x1080, a
	 * touch at (960, 540) gives ((960 - 60) / 2.25, 540 / 2.25) = (400, 240).
	 */
	public PointF getScaledTouchLocation(float x,float y) {
		return new PointF((x - projectedScreenX) / projectionScale,
				(y - projectedScreenY) / projectionScale);
	}
	
	public void onBackPressed() {
		// Only sets a flag; update acts on it during the next frame.
		isDeviceBackButtonPressed = true;
	}

	public void onInterstitialAdClosed() {
		Log.d(TAG, "onInterstitialAdClosed");
		isInterstitialAdJustClosed = true;
		// Clearing isFullScreenAd lets the play screen's checks run again, and the flag shows the
		// pending popup.
		isFullScreenAd = false;
	}
	
	/**
	 * True only when an ad is loaded and more than 40000 ms have passed since the last ad or since
	 * construction; when no ad is loaded it asks for one and returns false, so the popup shows at
	 * once.
	 */
	private boolean canShowFullScreenAd() {
		long currentTime = new Date().getTime();
		boolean returnValue = false;
		if (((GameActivity) context).isInterstitialAdLoaded()) {
			 returnValue = currentTime - lastTimeOfFullScreenAd > 40000;
		} else {
			((GameActivity) context).triggerInterstitialAdLoad();
		}
		return returnValue;
	}
	
	private void showFullScreenAd() {
		Log.d(TAG, "showFullScreenAd");
		isFullScreenAd = true;
		// Records the show time, which canShowFullScreenAd measures the next 40 s gap from.
		lastTimeOfFullScreenAd = new Date().getTime();
		((GameActivity) context).showInterstitial();
	}
}
