/*
 * Builds the popup shown when a level is won, lost or paused, choosing its panel image and buttons
 * from type. Level and restart buttons exist for all three types; next appears only after a win on
 * a level that is not the last, resume and help only when paused, and stars only after a win, so
 * each use of those members checks for null. onTouchEvent forwards scaled touches to each button
 * present, and update turns at most one touched button per call into a public clicked flag that
 * the owner reads. After a click, enabled is cleared and the popup stops taking input.
 */
package com.talvanor.knockdowntwo.screen;

import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;

import com.talvanor.knockdowntwo.BunchTextureLoader;
import com.talvanor.knockdowntwo.GameSurfaceRenderer;
import com.talvanor.knockdowntwo.component.screencomponent.Background;
import com.talvanor.knockdowntwo.component.screencomponent.InnockButton;
import com.talvanor.knockdowntwo.component.screencomponent.PopupLevelNum;
import com.talvanor.knockdowntwo.component.screencomponent.PopupStar;

public class LevelTransitionPopup extends Window
{
	private static final String TAG = "LevelTransitionPopup";
	public static final int TYPE_SUCCEEDED = 1;
	public static final int TYPE_FAILED = 2;
	public static final int TYPE_PAUSED = 3;

	private GameSurfaceRenderer renderer;
	/**
	 * Top-left of the 512 by 256 panel, centering it on an 800 by 480 screen: (800-512)/2 = 144
	 * and (480-256)/2 = 112.
	 */
	private PointF position = new PointF(144, 112);
	private Background trBackground;
	private Background background;
	private PopupStar[] popupStars;
	private InnockButton levelButton;
	private InnockButton restartButton;
	private InnockButton nextButton;
	private InnockButton resumeButton;
	private InnockButton helpButton;
	private PopupLevelNum popupLevelNum;
	private int type;

	/**
	 * Each clicked flag is true only for the one update call after its button is touched.
	 */
	public boolean isLevelButtonClicked = false;
	public boolean isRestartButtonClicked = false;
	public boolean isNextButtonClicked = false;
	public boolean isResumeButtonClicked = false;
	public boolean isHelpButtonClicked = false;

	public LevelTransitionPopup(GameSurfaceRenderer renderer, int type, int levelIndex)
	{
		// Without a star count no stars are lit, which only matters for TYPE_SUCCEEDED.
		init(renderer, type, levelIndex, 0);
	}

	public LevelTransitionPopup(GameSurfaceRenderer renderer, int type, int levelIndex, int star)
	{
		init(renderer, type, levelIndex, star);
	}

	private void init(GameSurfaceRenderer renderer, int type, int levelIndex, int star)
	{
		this.renderer = renderer;
		this.type = type;

		BunchTextureLoader.loadTextures(BunchTextureLoader.LEVEL_TRANSITION_POPUP_TEXTURES_PATH);
		// Full-screen layer drawn under the panel.
		trBackground = new Background(new PointF(0, 0), "img/common/transparent_bg.png", new PointF(1024,
				512), new PointF(800, 480));
		switch (type)
		{
		case TYPE_SUCCEEDED:
			background = new Background(position,
					"img/level_transition_popup/level_transition_popup_completed_bg.png", new PointF(
							512, 256), new PointF(512, 256));
			popupStars = new PopupStar[3];
			for (int i = 0; i < popupStars.length; i++)
			{
				boolean isStarOn = false;
				// The first star stars are lit; star = 2 lights the stars at x = 296 and 376 and
				// leaves the one at 456 off.
				if (i < star) isStarOn = true;
				popupStars[i] = new PopupStar(renderer, new PointF(position.x + 152 + i * 80,
						position.y + 88), isStarOn);
			}
			// A next button is offered only when a later level exists; on the last level the two
			// remaining buttons move to the same spots as the failed layout.
			if (levelIndex < renderer.dataSource.levels.size() - 1)
			{
				levelButton = new InnockButton(position.x + 50, position.y + 182,
						"img/common/level_button.png", new RectF(0, 0, 128, 64), new RectF(0, 0, 128, 64));
				restartButton = new InnockButton(position.x + 200, position.y + 182,
						"img/common/refresh_button.png", new RectF(0, 0, 128, 64),
						new RectF(0, 0, 128, 64));
				nextButton = new InnockButton(position.x + 355, position.y + 168, "img/common/next_button.png",
						new RectF(0, 0, 128, 64), new RectF(0, 0, 128, 64));
			}
			else
			{
				levelButton = new InnockButton(position.x + 130, position.y + 182,
						"img/common/level_button.png", new RectF(0, 0, 128, 64), new RectF(0, 0, 128, 64));
				restartButton = new InnockButton(position.x + 290, position.y + 182,
						"img/common/refresh_button.png", new RectF(0, 0, 128, 64),
						new RectF(0, 0, 128, 64));
			}
			break;
		case TYPE_FAILED:
			background = new Background(position, "img/level_transition_popup/level_transition_popup_failed_bg.png",
					new PointF(512, 256), new PointF(512, 256));
			levelButton = new InnockButton(position.x + 130, position.y + 182, "img/common/level_button.png",
					new RectF(0, 0, 128, 64), new RectF(0, 0, 128, 64));
			restartButton = new InnockButton(position.x + 290, position.y + 182, "img/common/refresh_button.png",
					new RectF(0, 0, 128, 64), new RectF(0, 0, 128, 64));
			break;
		case TYPE_PAUSED:
			background = new Background(position, "img/level_transition_popup/level_transition_popup_paused_bg.png",
					new PointF(512, 256), new PointF(512, 256));
			levelButton = new InnockButton(position.x + 50, position.y + 182, "img/common/level_button.png",
					new RectF(0, 0, 128, 64), new RectF(0, 0, 128, 64));
			restartButton = new InnockButton(position.x + 200, position.y + 182, "img/common/refresh_button.png",
					new RectF(0, 0, 128, 64), new RectF(0, 0, 128, 64));
			resumeButton = new InnockButton(position.x + 355, position.y + 168, "img/common/play_button.png",
					new RectF(0, 0, 128, 64), new RectF(0, 0, 128, 64));
			helpButton = new InnockButton(position.x + 237, position.y + 105, "img/common/help_button.png",
					new RectF(0, 0, 64, 64), new RectF(0, 0, 64, 64));
			break;
		}
		// The level number sits 7 units left of and 18 below the panel's top-left corner.
		popupLevelNum = new PopupLevelNum(new PointF(position.x - 7, position.y + 18), levelIndex);
	}

	@Override
	public void refreshTexture()
	{
		BunchTextureLoader.loadTextures(BunchTextureLoader.LEVEL_TRANSITION_POPUP_TEXTURES_PATH);
		trBackground.refreshTexture();
		background.refreshTexture();
		levelButton.refreshTexture();
		restartButton.refreshTexture();
		// Only buttons built for this type are refreshed.
		if (nextButton != null) nextButton.refreshTexture();
		if (resumeButton != null) resumeButton.refreshTexture();
		if (helpButton != null) helpButton.refreshTexture();
		if (popupStars != null)
		{
			for (int i = 0; i < popupStars.length; i++)
			{
				popupStars[i].refreshTexture();
			}
		}
		popupLevelNum.refreshTexture();
	}

	public int getType()
	{
		return type;
	}

	@Override
	public void update(float dt)
	{
		// Flags are cleared first so a click is reported for a single update only.
		isLevelButtonClicked = false;
		isRestartButtonClicked = false;
		isNextButtonClicked = false;
		isResumeButtonClicked = false;
		isHelpButtonClicked = false;

		// The else-if chain reports at most one click per call, checked in the order level,
		// restart, resume, help, next.
		if (levelButton.getIsTouched())
		{
			levelButton.reset();
			isLevelButtonClicked = true;
			enabled = false;
		}
		else if (restartButton.getIsTouched())
		{
			restartButton.reset();
			isRestartButtonClicked = true;
			enabled = false;
		}
		else if (resumeButton != null && resumeButton.getIsTouched())
		{
			resumeButton.reset();
			isResumeButtonClicked = true;
			enabled = false;
		}
		else if (helpButton != null && helpButton.getIsTouched())
		{
			helpButton.reset();
			isHelpButtonClicked = true;
			enabled = false;
		}
		else if (nextButton != null && nextButton.getIsTouched())
		{
			nextButton.reset();
			isNextButtonClicked = true;
			enabled = false;
		}
	}

	@Override
	public void onTouchEvent(MotionEvent event)
	{
		// Once a click has been reported, further touches are ignored.
		if (!enabled) return;

		PointF touchPosition = renderer.getScaledTouchLocation(event.getX(), event.getY());
		// Each present button receives the same action and the point in game coordinates.
		levelButton.onTouchEvent(event.getAction(), touchPosition);
		restartButton.onTouchEvent(event.getAction(), touchPosition);
		if (resumeButton != null) resumeButton.onTouchEvent(event.getAction(), touchPosition);
		if (helpButton != null) helpButton.onTouchEvent(event.getAction(), touchPosition);
		if (nextButton != null) nextButton.onTouchEvent(event.getAction(), touchPosition);
	}

	@Override
	public void draw(GameSurfaceRenderer renderer)
	{
        Log.d(TAG, "draw");
		// Drawn back to front: full-screen layer, panel, level number, buttons, then stars on top.
		trBackground.draw(renderer);
		background.draw(renderer);
		popupLevelNum.draw(renderer);
		levelButton.draw(renderer);
		restartButton.draw(renderer);
		if (resumeButton != null) resumeButton.draw(renderer);
		if (nextButton != null) nextButton.draw(renderer);
		if (helpButton != null) helpButton.draw(renderer);
		if (popupStars != null)
		{
			for (int i = 0; i < popupStars.length; i++)
			{
				popupStars[i].draw(renderer);
			}
		}
	}

	@Override
	public void destroy()
	{
		// Releases the textures loaded in init and refreshTexture.
		BunchTextureLoader.unloadTextures(BunchTextureLoader.LEVEL_TRANSITION_POPUP_TEXTURES_PATH);
	}
}
