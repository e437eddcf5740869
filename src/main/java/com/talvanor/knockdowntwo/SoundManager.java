/*
 * Plays the game's sounds through two Android players: a SoundPool for short effects and a
 * MediaPlayer for one looping background track. Effects are loaded in groups. A screen loads the
 * group it needs into the public ID fields, passes those IDs to playSound, and unloads the group
 * when done. playSound only makes a sound when the DataSource reports sounds switched on. The
 * background track goes through load, start or resume, pause or stop, and unload, with three flags
 * recording its state so that each step acts once and repeat calls do nothing.
 */
package com.talvanor.knockdowntwo;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.util.Log;

import com.talvanor.knockdowntwo.data.DataSource;

public class SoundManager
{

    private static final String TAG = "SoundManager";
    /**
     * Caps how many effects can play at once; the shorter playSound overloads also pass it as the
     * priority of every stream they start.
     */
    private static final int SOUND_POOL_MAX_STREAMS = 5;

    /**
     * Group codes for loadSounds and unloadSounds; any other value loads or unloads nothing.
     */
    public final static int SOUND_GROUP_COMMON = 0;
    public final static int SOUND_GROUP_PLAY = 2;

    /**
     * IDs returned by SoundPool.load, set by loadSounds for their group and read by callers such
     * as Ball when they play an effect.
     */
    public int ballThrowSoundID;
    public int ballHitBoxSoundID;
    public int ballHitPlatformSoundID;
    public int boxHitBoxSoundID;
    public int boxHitPlatformSoundID;
    public int levelCompletedSoundID;
    public int levelFailedSoundID;

    public int buttonSoundID;

    private SoundPool soundPool;
    private MediaPlayer mediaPlayer;

    /**
     * True while the background volume is at full 1.0, false while it is at the reduced 0.1 that
     * loadBackgroundSound starts with.
     */
    public boolean bgSoundVolume = false;
    /**
     * True while the background track is playing; pauseBGSound and stopBGSound clear it.
     */
    public boolean bgSoundResumed = false;
    /**
     * Set by the prepared listener and cleared by stop and unload; while it is false the resume,
     * pause, stop and volume methods do nothing, and startBGSound only asks for preparation.
     */
    public boolean bgSoundPrepared = false;

    private Context context;

    private DataSource dataSource;

    public SoundManager(Context context, DataSource dataSource)
    {

        this.context = context;
        this.dataSource = dataSource;


        // SoundPool.Builder and AudioAttributes exist only from API 21, so older devices fall back
        // to the stream-type constructor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            createNewSoundPool();
        }
        else
        {
            createOldSoundPool();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void createNewSoundPool()
    {

        AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();

        soundPool = new SoundPool.Builder()
                .setAudioAttributes(attributes)
                .setMaxStreams(SOUND_POOL_MAX_STREAMS)
                .build();
    }

    protected void createOldSoundPool()
    {
        soundPool = new SoundPool(SOUND_POOL_MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
    }

    /**
     * SoundPool.load returns an ID at once but decodes the sample in the background, so the ID can
     * be handed out before the sound is ready to play.
     */
    public void loadSounds(int soundGroup)
    {
        switch (soundGroup)
        {
            case SOUND_GROUP_COMMON:
            {
                buttonSoundID = soundPool.load(context, R.raw.button_sound, 1);
                break;
            }
            case SOUND_GROUP_PLAY:
            {
                ballThrowSoundID = soundPool.load(context, R.raw.ball_throw_sound, 1);
                ballHitBoxSoundID= soundPool.load(context, R.raw.ball_hit_box_sound, 1);
                ballHitPlatformSoundID = soundPool.load(context, R.raw.ball_hit_platform_sound, 1);
                boxHitBoxSoundID = soundPool.load(context, R.raw.box_hit_box_sound, 1);
                boxHitPlatformSoundID = soundPool.load(context, R.raw.box_hit_platform_sound, 1);
                levelCompletedSoundID = soundPool.load(context, R.raw.level_completed, 1);
                levelFailedSoundID= soundPool.load(context, R.raw.level_lost, 1);
                break;
            }
            default: break;
        }
    }

    /**
     * The ID fields keep their old values after unloading, so the group must be loaded again
     * before those IDs are played.
     */
    public void unloadSounds(int soundGroup)
    {
        switch (soundGroup)
        {
            case SOUND_GROUP_COMMON:
            {
                soundPool.unload(buttonSoundID);
                break;
            }
            case SOUND_GROUP_PLAY:
            {
                soundPool.unload(ballThrowSoundID);
                soundPool.unload(ballHitBoxSoundID);
                soundPool.unload(ballHitPlatformSoundID);
                soundPool.unload(boxHitBoxSoundID);
                soundPool.unload(boxHitPlatformSoundID);
                soundPool.unload(levelCompletedSoundID);
                soundPool.unload(levelFailedSoundID);
                break;
            }
            default: break;
        }
    }

    /**
     * The shorter overloads all call the four-argument version, filling in full volume or the
     * given volume, priority SOUND_POOL_MAX_STREAMS and no looping where not given.
     */
    public int playSound(int soundID)
    {
        return playSound(soundID, 1, SOUND_POOL_MAX_STREAMS, false);
    }

    public int playSound(int soundID, float volume)
    {
        Log.d(TAG, "play sound");
        return playSound(soundID, volume, SOUND_POOL_MAX_STREAMS, false);
    }

    public int playSound(int soundID, float volume, boolean isLoop)
    {
        return playSound(soundID, volume, SOUND_POOL_MAX_STREAMS, isLoop);
    }

    /**
     * Returns the SoundPool stream ID, or 0 when nothing was started because soundID is -1 or
     * sounds are switched off in the DataSource.
     */
    public int playSound(int soundID, float volume, int priority, boolean isLoop)
    {
        int streamID = 0;

        if (soundID != -1)
        {
            // Volumes above 1.0 are cut down and the same value is used for both channels; a hit
            // intensity of 1.4 plays at 1.0.
            if (volume > 1.0f) volume = 1.0f;
            if(dataSource.getIsSoundsOn())
            {
                // A loop count of -1 repeats until stopSound is called, 0 plays once, and rate 1.0
                // keeps the normal pitch.
                if (isLoop)
                {
                    streamID = soundPool.play(soundID, volume, volume, priority, -1, 1.0f);
                } else
                {
                    streamID = soundPool.play(soundID, volume, volume, priority, 0, 1.0f);
                }
            }
        }

        return streamID;
    }

    /**
     * These take the stream ID returned by playSound, not the sound ID.
     */
    public void pauseSound(int streamID)
    {
        soundPool.pause(streamID);
    }

    public void resumeSound(int streamID)
    {
        soundPool.resume(streamID);
    }

    public void stopSound(int streamID)
    {
        soundPool.stop(streamID);
    }

    /**
     * MediaPlayer.create returns null when the resource cannot be opened, which the check covers.
     * The 0.1 starting volume matches bgSoundVolume being false. The listener turns on looping and
     * marks the track prepared.
     */
    public void loadBackgroundSound(int resourceID)
    {
        mediaPlayer = MediaPlayer.create(context, resourceID);


        if(mediaPlayer != null)
        {
            mediaPlayer.setVolume(0.1f, 0.1f);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
            {
                @Override
                public void onPrepared(MediaPlayer mp)
                {
                    mp.setLooping(true);
                    bgSoundPrepared = true;
                    Log.d(TAG, "bgSoundPrepared");
                }
            });
        }

    }


    /**
     * Needs a loaded player. When the track is not yet prepared this only calls prepareAsync. Its
     * listener sets the flag later, so the second check fails in the same call, and playback
     * begins on a later startBGSound or resumeBGSound call.
     */
    public void startBGSound()
    {
        if(!bgSoundPrepared)
            mediaPlayer.prepareAsync();
        if(bgSoundPrepared)
        {
            if(!bgSoundResumed)
            {
                Log.d(TAG, "starting bg sound!");
                mediaPlayer.start();
                bgSoundResumed = true;
            }
        }
    }

    /**
     * Unlike startBGSound, this never asks for preparation; it only starts a prepared track that
     * is not already playing.
     */
    public void resumeBGSound()
    {
        if(bgSoundPrepared)
        {
            if(!bgSoundResumed)
            {
                Log.d(TAG, "resuming bg sound!");
                mediaPlayer.start();
                bgSoundResumed = true;
            }
        }
    }

    /**
     * Each volume method acts only when the flag shows the other level is set, so repeated calls
     * leave the volume unchanged.
     */
    public void reduceBGSoundVolume()
    {
        if(bgSoundPrepared)
        {
            if(bgSoundVolume)
            {
                mediaPlayer.setVolume(0.1f, 0.1f);
                bgSoundVolume = false;
            }
        }
    }

    public void resetBGSoundVolume()
    {
        if(bgSoundPrepared)
        {
            if(!bgSoundVolume)
            {
                mediaPlayer.setVolume(1.0f, 1.0f);
                bgSoundVolume = true;
            }
        }
    }

    public void pauseBGSound()
    {
        if(bgSoundPrepared)
        {
            if(bgSoundResumed)
            {
                Log.d(TAG, "pausing bg sound!");
                mediaPlayer.pause();
                bgSoundResumed = false;
            }
        }
    }

    /**
     * Acts only while playing, so a paused track is left alone. Clearing bgSoundPrepared matters
     * because a stopped MediaPlayer must be prepared again before it can start, so the next
     * startBGSound goes back through prepareAsync.
     */
    public void stopBGSound()
    {
        if(bgSoundPrepared)
        {
            if(bgSoundResumed)
            {
                Log.d(TAG, "stoping bg sound!");
                mediaPlayer.stop();
                bgSoundResumed = false;
                bgSoundPrepared = false;
            }
        }
    }

    /**
     * Releases the player, prepared or not. All three flags return to their initial values.
     */
    public void unloadBGSound()
    {
        if(mediaPlayer != null)
        {
            mediaPlayer.stop();
            mediaPlayer.release();
            // Nulling the field makes a second unload do nothing.
            mediaPlayer = null;
            bgSoundVolume = false;
            bgSoundResumed = false;
            bgSoundPrepared = false;
        }
    }

}
