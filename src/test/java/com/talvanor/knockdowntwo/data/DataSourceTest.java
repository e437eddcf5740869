/*
 * Creates the real GameActivity under Robolectric and checks the level data that DataSource loads
 * and the progress it saves. The second test writes through one DataSource and reads back through
 * a new one, so the saved values must survive a reload.
 */
package com.talvanor.knockdowntwo.data;

import static org.junit.Assert.*;

import com.talvanor.knockdowntwo.GameActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class DataSourceTest
{
	private GameActivity activity;

	@Before
	public void launch()
	{
		// Robolectric's MediaPlayer shadow needs media info for each data source. This gives every
		// source a 2000 ms duration and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		activity = Robolectric.buildActivity(GameActivity.class).create().get();
	}

	@Test
	public void levelsAreParsedByPositionWithTheirPartsInOrder()
	{
		DataSource data = new DataSource(activity);
		// Levels are taken by list index, and index 0 carries level number 1.
		LevelData first = data.levels.get(0);
		assertEquals(1, first.number);
		assertEquals(440, first.groundY, 0);
		assertEquals(800, first.areaSize.x, 0);
		assertEquals(1, first.startScale, 0);
		assertArrayEquals(new int[] { 1, 2, 3 }, first.successStars);
		assertEquals(3, first.balls.size());
		assertEquals(1, first.boxes.get(0).type);
		assertEquals(0.6f, first.slingShot.forceTimes, 0);

		LevelData second = data.levels.get(1);
		assertEquals(0.8f, second.minScale, 0.0001f);
		assertEquals(TreeData.SIZE_TYPE_SMALL, second.platforms.get(1).trees.get(0).sizeType);
		assertEquals(2, second.boxes.get(1).type);
		// The first platform of the level at index 5 is dynamic and has a move target.
		PlatformData moving = data.levels.get(5).platforms.get(0);
		assertEquals(PlatformData.BODY_TYPE_DYNAMIC, moving.bodyType);
		assertEquals(300, moving.moveData.to.y, 0);
	}

	@Test
	public void onlyABetterResultIsSavedAndTheOpenLevelOnlyGrows()
	{
		DataSource data = new DataSource(activity);
		// The result goes 2 stars, then 1, and the lower second result must not replace the first.
		data.saveLevelStar(0, 2);
		data.saveLevelStar(0, 1);
		// The open index goes 2, then 1, and the smaller value must not move it back.
		data.setLastOpenLevelIndex(2);
		data.setLastOpenLevelIndex(1);

		DataSource reloaded = new DataSource(activity);
		assertEquals(2, reloaded.levels.get(0).starCount);
		assertEquals(2, reloaded.getLastOpenLevelIndex());
		// Levels up to and including open index 2 are unlocked, while index 3 stays locked.
		assertFalse(reloaded.levels.get(1).isLocked);
		assertFalse(reloaded.levels.get(2).isLocked);
		assertTrue(reloaded.levels.get(3).isLocked);
	}
}
