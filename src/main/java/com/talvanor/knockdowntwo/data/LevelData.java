/*
 * Holds one level's layout, meaning the slingshot, balls, boxes, platforms, area and zoom limits,
 * filled by DataSource.parseXML. It also holds its progress, meaning lock state and stars, which
 * are overlaid from saved preferences.
 */
package com.talvanor.knockdowntwo.data;

import android.graphics.PointF;

import java.util.ArrayList;

public class LevelData
{
	//public id
	public int number = 1;
	
	public SlingShotData slingShot;
	public ArrayList<BallData> balls = new ArrayList<BallData>();
	public ArrayList<BoxData> boxes = new ArrayList<BoxData>();
	public ArrayList<PlatformData> platforms = new ArrayList<PlatformData>();
	
	//level display preference
	public PointF areaSize;
	public float groundY;
	public float minScale;
	public float maxScale;
	public float startScale;
	
	//level game play preference
	public boolean isLocked = true;
	public int[] successStars = new int[3];
    public int starCount = 0;	
}
