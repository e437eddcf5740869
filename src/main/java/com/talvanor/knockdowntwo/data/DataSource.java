/*
 * Builds the list of levels from the bundled XML asset and then overlays the player's progress and
 * sound settings kept in SharedPreferences. The constructor must parse the XML first because
 * loading preferences indexes into the level list. After that, callers read levels directly and
 * report progress through saveLevelStar and setLastOpenLevelIndex. Both only ever raise the stored
 * values, and each change is written to preferences at once. Parsing is a single pull-parser pass
 * that keeps the current level and platform so that child tags can attach to them.
 */
package com.talvanor.knockdowntwo.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.PointF;
import android.util.Log;

import com.talvanor.knockdowntwo.GameActivity;
import com.talvanor.knockdowntwo.GameSurfaceRenderer;
import com.talvanor.knockdowntwo.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class DataSource
{
	private static final String TAG = "DataSource";
	
	/**
	 * Filled in XML order, so list index 0 is the level whose number is 1. Preference keys use the
	 * 0-based index.
	 */
	public ArrayList<LevelData> levels = new ArrayList<LevelData>();
	
	//store players data to save to Shared Prefrences
	private int lastOpenLevelIndex = 0;
	private boolean isSoundsOn = true;
	private boolean isMusicOn = true;
	
	private Context context;
	
	/**
	 * The context must be a GameActivity, because loadData casts it to reach its assetManager.
	 */
	public DataSource(Context aContext)
	{
		context = aContext;
		
		//Load data from XML
		loadData();
		
		//Load data from Preference
		loadSavedPrefs();		
	}
	
	public boolean getIsSoundsOn()
	{
		return isSoundsOn;
	}
	public void setIsSoundsOn(boolean value)
	{
		isSoundsOn = value;
		saveSoundsStatus();
	}
	
	public boolean getIsMusicOn()
	{
		return isMusicOn;
	}
	public void setIsMusicOn(boolean value)
	{
		isMusicOn = value;	
		saveMusicStatus();
	}
	
	/**
	 * Levels up to and including lastOpenLevelIndex are unlocked and given their saved stars. This
	 * needs levels to hold at least lastOpenLevelIndex + 1 entries; with no saved data the default
	 * 0 unlocks just the first level.
	 */
	private void loadSavedPrefs()
	{
		//Load data from Shared Prefrences
		SharedPreferences scorePref = context.getSharedPreferences(context.getString(R.string.savedPref), Context.MODE_PRIVATE);
		lastOpenLevelIndex = scorePref.getInt("lastOpenLevelIndex", 0); 
		isSoundsOn = scorePref.getBoolean("isSoundOn", true); 
		isMusicOn = scorePref.getBoolean("isMusicOn", true);

		for(int i = 0; i <= lastOpenLevelIndex; i++)
		{
			LevelData ld = levels.get(i);
			ld.starCount = scorePref.getInt("level" + i, 0);
			ld.isLocked = false;
		}
			
	}
	private Editor getPrefEditor()
	{
		SharedPreferences scorePref = context.getSharedPreferences(context.getString(R.string.savedPref), Context.MODE_PRIVATE);
		return scorePref.edit();
	}
	
	/**
	 * Keeps the best result only. For example, if 2 stars are stored, passing 1 changes nothing,
	 * and passing 3 updates memory and preferences.
	 */
	public void saveLevelStar(int levelIndex, int starNum)
	{
		LevelData ld = levels.get(levelIndex);

		if(ld.starCount < starNum)
		{
			ld.starCount = starNum;
			
			Editor ed = getPrefEditor();
			ed.putInt("level" + levelIndex, starNum);
			ed.commit();
		}
        
	}
	
	/**
	 * Moves only forward. Asking for an index at or below the current one leaves both the lock
	 * state and the preferences unchanged.
	 */
	public void setLastOpenLevelIndex(int levelIndex)
	{
		//Here we apply "levelIndex" as index not number
		if(lastOpenLevelIndex < levelIndex)
		{
			lastOpenLevelIndex = levelIndex;
			levels.get(lastOpenLevelIndex).isLocked = false;
			
			Editor ed = getPrefEditor();
			ed.putInt("lastOpenLevelIndex", lastOpenLevelIndex);
			ed.commit();
		}
	}
	
	public int getLastOpenLevelIndex()
	{
		return lastOpenLevelIndex;
	}
	
	public void saveSoundsStatus()
	{
		Editor ed = getPrefEditor();
		ed.putBoolean("isSoundOn", isSoundsOn);
		ed.commit();
	}
	public void saveMusicStatus()
	{
		Editor ed = getPrefEditor();
		ed.putBoolean("isMusicOn", isMusicOn);
		ed.commit();
	}
	
	/**
	 * Picks the smaller of the width and height ratios so the whole area fits on screen. For
	 * example, an area twice the screen width and three times its height gives 1/2 against 1/3, so
	 * 1/3 is returned.
	 */
	private float calcMinScale(PointF areaSize)
	{
		return ((GameSurfaceRenderer.GAME_SCREEN_WIDTH / areaSize.x) < (GameSurfaceRenderer.GAME_SCREEN_HEIGHT / areaSize.y))?(GameSurfaceRenderer.GAME_SCREEN_WIDTH / areaSize.x):(GameSurfaceRenderer.GAME_SCREEN_HEIGHT / areaSize.y);
	}
	
	/**
	 * Parse errors are only logged, so levels keeps whatever was added before the failure.
	 */
	private void loadData()
	{
		try
		{
			XmlPullParserFactory pullParserFactory;
			XmlPullParser parser;
			pullParserFactory = XmlPullParserFactory.newInstance();
			parser = pullParserFactory.newPullParser();
			InputStream in_s = ((GameActivity)context).assetManager.open("xml/game_data.xml");


			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);  
			parser.setInput(in_s, null);
			 
			parseXML(parser);
			in_s.close();
		}
		catch(XmlPullParserException e)
		{
			e.printStackTrace();
			Log.d("Test XML", "error");
		}
		catch(IOException e)
		{
			e.printStackTrace();
			Log.d("Test XML", "error");
		}
		
	}
	
	/**
	 * Attributes are read by position, not by name, so the XML must list them in the order used
	 * below. Tags other than the ones listed are skipped.
	 */
	private void parseXML(XmlPullParser parser)throws XmlPullParserException, IOException
	{
		Log.d(TAG, "parseXML");
		
		int eventType = parser.getEventType();
		int levelIndex = 0;
		LevelData ld = null;
		PlatformData pd = null;
	
		while (eventType != XmlPullParser.END_DOCUMENT)
		{
			switch (eventType)
			{
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					if (name.equals("level"))
					{
						ld = new LevelData();
						ld.number = ++levelIndex;
						// The level tag's attributes are ordered ground y, then area width, then
						// area height. Each level starts fully zoomed out, with startScale equal
						// to minScale.
						ld.areaSize = new PointF(Float.parseFloat(parser.getAttributeValue(1)), Float.parseFloat(parser.getAttributeValue(2)));
						ld.groundY = Float.parseFloat(parser.getAttributeValue(0));
						ld.minScale = calcMinScale(ld.areaSize);
						ld.maxScale = 1.0f;
						ld.startScale = ld.minScale;
						
						levels.add(ld);
					}
					else if (name.equals("slingShot"))
					{
						// Attaches to the latest level, so a slingShot tag must come after a level
						// tag.
						ld.slingShot = new SlingShotData(Float.parseFloat(parser.getAttributeValue(0)), 
														 Float.parseFloat(parser.getAttributeValue(1)), 
														 Float.parseFloat(parser.getAttributeValue(2)));
					}
					else if (name.equals("ballCountForStar"))
					{
						// Expects exactly three attributes, stored in successStars in order.
						for(int i = 0; i < 3; i++)
							ld.successStars[i] = Integer.parseInt(parser.getAttributeValue(i));
					}
					else if (name.equals("ball"))
					{
						// Every ball type, whatever its string, ends up as TYPE_NORMAL.
						int ballType = BallData.TYPE_NORMAL;
						if(parser.getAttributeValue(0).equals("normal"))
							ballType = BallData.TYPE_NORMAL;
						
						BallData bld = new BallData(ballType);
						ld.balls.add(bld);
					}
					else if (name.equals("box"))
					{
						//box type: 0 default, 1 green, 2 yellow
						int boxType = 0;
						// Any colour other than green or yellow falls back to type 0.
						if(parser.getAttributeValue(0).equals("green"))
							boxType = 1;
						else if(parser.getAttributeValue(0).equals("yellow"))
							boxType = 2;
						
						BoxData bxd = new BoxData(Float.parseFloat(parser.getAttributeValue(1)), 
								                  Float.parseFloat(parser.getAttributeValue(2)), 
								                  boxType);
						
						ld.boxes.add(bxd);
					}
					else if (name.equals("platform"))
					{
						int bodyType = PlatformData.BODY_TYPE_STATIC;
						if(parser.getAttributeValue(0).equals("dynamic"))
							bodyType = PlatformData.BODY_TYPE_DYNAMIC;
						
						// An unrecognised size name falls back to SIZE_TYPE_SMALL.
						int sizeType = PlatformData.SIZE_TYPE_SMALL;
						if(parser.getAttributeValue(1).equals("medium"))
							sizeType = PlatformData.SIZE_TYPE_MEDIUM;
						else if(parser.getAttributeValue(1).equals("large"))
							sizeType = PlatformData.SIZE_TYPE_LARGE;
						else if(parser.getAttributeValue(1).equals("xlarge"))
							sizeType = PlatformData.SIZE_TYPE_XLARGE;
						else if(parser.getAttributeValue(1).equals("xxlarge"))
							sizeType = PlatformData.SIZE_TYPE_XXLARGE;
						
						// Kept in pd so that following tree tags can attach to this platform.
						pd = new PlatformData(Float.parseFloat(parser.getAttributeValue(2)), 
								              Float.parseFloat(parser.getAttributeValue(3)), 
								              sizeType,
								              bodyType);
						
						if(bodyType == PlatformData.BODY_TYPE_DYNAMIC)
						{
							// The path starts at the platform's own position, heads to the point
							// in attributes 4 and 5, and uses the speed in attribute 6. Static
							// platforms need only four attributes.
							pd.moveData = new MoveData(new PointF(pd.x, pd.y), 
										               new PointF(Float.parseFloat(parser.getAttributeValue(4)), Float.parseFloat(parser.getAttributeValue(5))),
										               Float.parseFloat(parser.getAttributeValue(6)));
						}
						
						ld.platforms.add(pd);
					}
					else if (name.equals("tree"))
					{
						int sizeType = TreeData.SIZE_TYPE_SMALL;
						if(parser.getAttributeValue(0).equals("medium"))
							sizeType = TreeData.SIZE_TYPE_MEDIUM;
						else if(parser.getAttributeValue(0).equals("large"))
							sizeType = TreeData.SIZE_TYPE_LARGE;
						else if(parser.getAttributeValue(0).equals("xlarge"))
							sizeType = TreeData.SIZE_TYPE_XLARGE;
						else if(parser.getAttributeValue(0).equals("xxlarge"))
							sizeType = TreeData.SIZE_TYPE_XXLARGE;
						
						TreeData td = new TreeData(Float.parseFloat(parser.getAttributeValue(1)), 
								                   Float.parseFloat(parser.getAttributeValue(2)), 
								                   sizeType);
						
						// Attaches to the most recently parsed platform, so a tree tag must follow
						// a platform tag.
						pd.trees.add(td);
					}
					
					break;
				
				default:
					break;
			}

			eventType = parser.next();
		}
	}
}
