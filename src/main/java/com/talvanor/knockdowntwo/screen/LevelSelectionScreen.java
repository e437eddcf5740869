/*
 * Shows the level grid as horizontal pages of 15 thumbnails that the player can drag between and
 * tap to pick a level. onTouchEvent only stores the touch point and a flag for each action. update
 * handles at most one of those flags per call, moves or tweens the shared thumbHolderPos offset,
 * and forwards taps to the unlocked thumbs of the current page. Every thumb position is relative
 * to thumbHolderPos, so drawing and hit-testing both apply that one offset. Once a level or the
 * back button is chosen, enabled is cleared and the owner reads getSelectedLevelIndex or
 * isBackButtonPressed.
 */
package com.talvanor.knockdowntwo.screen;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.talvanor.knockdowntwo.BunchTextureLoader;
import com.talvanor.knockdowntwo.GameSurfaceRenderer;
import com.talvanor.knockdowntwo.component.screencomponent.Background;
import com.talvanor.knockdowntwo.component.screencomponent.InnockButton;
import com.talvanor.knockdowntwo.component.screencomponent.LevelThumb;
import com.talvanor.knockdowntwo.data.LevelData;
import com.talvanor.knockdowntwo.utils.Tween;

import java.util.ArrayList;

public class LevelSelectionScreen extends Window
{
	private static final String TAG = "LevelSelectionScreen";
	public static final int PER_PAGE_THUMB_COUNT = 15;
	/**
	 * Resting offset of page 0; page n rests at PAGE_POS.x minus n screen widths.
	 */
	public static final PointF PAGE_POS = new PointF(80, 20);
	private GameSurfaceRenderer renderer;
	private Background background;
	private InnockButton backButton;
	private ArrayList<LevelThumb> levelThumbs = new ArrayList<LevelThumb>();
	private PointF touchPoint;
	private float lastTouchX;
	/**
	 * Offset added to every thumb position; dragging and the page tween change only its x.
	 */
	public PointF thumbHolderPos = new PointF();
	/**
	 * Non-null while a snap animation runs; drag and tap handling are skipped until it finishes
	 * and it is cleared.
	 */
	private Tween thumbHolderTween;
	private int pageIndex = 0;
	private int pageCount = 0;
	/**
	 * Stays -1 until an unlocked thumb on the current page reports a touch, then keeps that index.
	 */
	private int selectedLevelIndex = -1;
	private boolean isActionDown = false;
	private boolean isActionUp = false;
	private boolean isActionMove = false;
	public boolean isBackButtonPressed = false;

	public LevelSelectionScreen(GameSurfaceRenderer renderer, ArrayList<LevelData> levels,
			int levelIndex)
	{
		this.renderer = renderer;

		BunchTextureLoader.loadTextures(BunchTextureLoader.LEVEL_SCREEN_TEXTURES_PATH);
		background = new Background(new PointF(0, 0), "img/level_screen/level_screen_bg.png",
				new PointF(1024, 512), new PointF(800, 480));
		backButton = new InnockButton(20, 400, "img/common/back_button.png", new RectF(0, 0, 128, 128),
				new RectF(0, 0, 76, 76));

		for (int i = 0; i < levels.size(); i++)
		{
			LevelData ld = levels.get(i);
			PointF pos = new PointF();
			// Grid is 5 columns by 3 rows with 130-unit spacing, each page shifted one screen
			// width right; for i = 22 the page is floor(22/15) = 1, x = width + 2*130 and y =
			// (22%15)/5*130 = 130.
			pos.x = (float) (Math.floor((double) i / PER_PAGE_THUMB_COUNT) * GameSurfaceRenderer.GAME_SCREEN_WIDTH + (i % 5)
					* 130);
			pos.y = (i % PER_PAGE_THUMB_COUNT) / 5 * 130;
			LevelThumb lt = new LevelThumb(pos, ld, i);
			levelThumbs.add(lt);

			// A page starts at every multiple of 15, so 16 levels give 2 pages and an empty list
			// gives 0.
			if (i % PER_PAGE_THUMB_COUNT == 0) pageCount++;
		}

		// set current page
		pageIndex = levelIndex / PER_PAGE_THUMB_COUNT;
		// Opens on the page holding levelIndex, e.g. levelIndex 20 gives page 1 and x = 80 minus
		// one screen width.
		thumbHolderPos.x = PAGE_POS.x - pageIndex * GameSurfaceRenderer.GAME_SCREEN_WIDTH;
		thumbHolderPos.y = PAGE_POS.y;
	}

	@Override
	public void refreshTexture()
	{
		BunchTextureLoader.loadTextures(BunchTextureLoader.LEVEL_SCREEN_TEXTURES_PATH);
		background.refreshTexture();
		backButton.refreshTexture();

		for (int i = 0; i < levelThumbs.size(); i++)
		{
			levelThumbs.get(i).refreshTexture();
		}
	}

	public int getSelectedLevelIndex()
	{
		return selectedLevelIndex;
	}

	@Override
	public void update(float dt)
	{
		isBackButtonPressed = false;
		// Only one stored action is handled per call, with down taking precedence over move and
		// move over up.
		if (isActionDown)
		{
			isActionDown = false;
			// While a tween runs the drag anchor is not reset, so a press during the snap does not
			// start a drag.
			if (thumbHolderTween == null) lastTouchX = touchPoint.x;
		}
		else if (isActionMove)
		{
			isActionMove = false;
			if (thumbHolderTween == null)
			{
				thumbHolderPos.x += touchPoint.x - lastTouchX;
				lastTouchX = touchPoint.x;
			}
		}
		else if (isActionUp)
		{
			isActionUp = false;
			if (thumbHolderTween == null)
			{
				// A release either snaps to a page or, if the drag stayed within 40 units, also
				// counts as a tap on the thumbs.
				boolean pageChangeInvoked = changePage();
				if (!pageChangeInvoked)
				{
					int i = pageIndex * PER_PAGE_THUMB_COUNT;
					int endIndex = 0;
					if (levelThumbs.size() > i + PER_PAGE_THUMB_COUNT) endIndex = i
							+ PER_PAGE_THUMB_COUNT - 1;
					else endIndex = levelThumbs.size() - 1;
					for (; i <= endIndex; i++)
					{
						LevelThumb lt = levelThumbs.get(i);
						if (lt.getIsLocked() == false)
						{
							// Thumb positions are relative to the holder, so the touch is shifted
							// into that space first.
							lt.onTouchEvent(new PointF(touchPoint.x - thumbHolderPos.x, touchPoint.y
									- thumbHolderPos.y));
						}
					}
				}
			}
		}

		if (thumbHolderTween != null)
		{
			// The tween is advanced by the frame time in milliseconds.
			thumbHolderTween.update((int) (1000 * dt));
			thumbHolderPos.x = thumbHolderTween.positions[0];

			if (thumbHolderTween.isMotionFinished) thumbHolderTween = null;
		}

		int i = pageIndex * PER_PAGE_THUMB_COUNT;
		int endIndex = 0;
		if (levelThumbs.size() > i + PER_PAGE_THUMB_COUNT) endIndex = i + PER_PAGE_THUMB_COUNT - 1;
		else endIndex = levelThumbs.size() - 1;

		// The loop stops as soon as a thumb is selected, so the first touched unlocked thumb wins
		// and later calls skip the scan.
		for (; selectedLevelIndex == -1 && i <= endIndex; i++)
		{
			LevelThumb lt = levelThumbs.get(i);
			if (lt.getIsLocked() == false)
			{
				if (lt.getIsTouched())
				{
					selectedLevelIndex = i;
					lt.update();
					// Clearing enabled makes onTouchEvent ignore further input.
					enabled = false;
				}
			}
		}

		if (backButton.getIsTouched())
		{
			isBackButtonPressed = true;
			backButton.reset();
			enabled = false;
		}
	}

	private boolean changePage()
	{
		boolean pageChangeInvoked = false;
		// Distance left of the page's resting x; above 40 means the holder was dragged left toward
		// the next page, e.g. rest 80 and current 20 give 60.
		if (PAGE_POS.x - pageIndex * GameSurfaceRenderer.GAME_SCREEN_WIDTH - thumbHolderPos.x > 40)
		{
			if (pageIndex < pageCount - 1) pageIndex++;
			// Reported as a page change even when clamped at the first or last page, so such a
			// swipe is not also taken as a tap.
			pageChangeInvoked = true;
		}
		else if (PAGE_POS.x - pageIndex * GameSurfaceRenderer.GAME_SCREEN_WIDTH - thumbHolderPos.x < -40)
		{
			if (pageIndex > 0) pageIndex--;
			pageChangeInvoked = true;
		}

		float[] start =
		{ thumbHolderPos.x };
		float[] end =
		{ PAGE_POS.x - pageIndex * GameSurfaceRenderer.GAME_SCREEN_WIDTH };
		// A tween is created even with no page change, which snaps a short drag back to the
		// current page's resting position.
		thumbHolderTween = new Tween(start, end, 300, 2);

		return pageChangeInvoked;
	}

	@Override
	public void onTouchEvent(MotionEvent event)
	{
		if (!enabled) return;

		// Stored in game coordinates for update to read.
		touchPoint = renderer.getScaledTouchLocation(event.getX(), event.getY());
		backButton.onTouchEvent(event.getAction(), touchPoint);

		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			isActionDown = true;
			break;
		case MotionEvent.ACTION_UP:
			isActionUp = true;
			break;
		case MotionEvent.ACTION_MOVE:
			isActionMove = true;
			break;
		}
	}

	@Override
	public void draw(GameSurfaceRenderer renderer)
	{
		background.draw(renderer);

		for (int i = 0; i < levelThumbs.size(); i++)
		{
			LevelThumb lt = levelThumbs.get(i);
			float transformedX = thumbHolderPos.x + lt.getPosition().x;
			// Skips thumbs outside the screen; one starting up to 100 units left of the edge is
			// still drawn.
			if (transformedX > -100 && transformedX < GameSurfaceRenderer.GAME_SCREEN_WIDTH) lt.draw(renderer, thumbHolderPos);
		}

		backButton.draw(renderer);
	}

	@Override
	public void destroy()
	{
		BunchTextureLoader.unloadTextures(BunchTextureLoader.LEVEL_SCREEN_TEXTURES_PATH);
	}
}
