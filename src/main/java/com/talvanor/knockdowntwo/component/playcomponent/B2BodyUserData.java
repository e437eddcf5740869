/*
 * Per-body record that the contact listener writes and game objects read: a fixed body type plus
 * collision flags and hit intensities. The fields are public so both sides can set and clear them
 * directly. getDataBundle copies the whole state into an Android Bundle keyed by field name.
 */
package com.talvanor.knockdowntwo.component.playcomponent;

import android.os.Bundle;

public class B2BodyUserData
{

    /**
     * Type codes the contact listener compares to decide which flags to set on which body.
     */
    public static final int BODY_TYPE_BALL = 0;
    public static final int BODY_TYPE_BOX = 1;
    public static final int BODY_TYPE_PLATFORM = 2;
    public static final int BODY_TYPE_TREE = 3;
    public static final int BODY_TYPE_GROUND = 4;
    public static final int BODY_TYPE_BOUNDRY_WALL = 5;

    /**
     * Flags default to false; the listener sets them and, apart from the touching flags, leaves
     * clearing to the objects that read them.
     */
    public boolean hasBallTouchedAything = false;
    public boolean isBallTouchingAnything = false;
    public boolean isBallHittedHardSurface = false;
    public boolean isBoxTouchingGround = false;
    public boolean isBoxHittedByBall = false;
    public boolean isBoxHittedByBox = false;
    public boolean isBoxHittedHardSurface = false;
    public boolean isTouchedBoundryWall = false;

    /**
     * Largest normal impulse of the latest hit of each kind, written together with the matching
     * flag; 0 until such a hit is recorded.
     */
    public float boxHittedByBallIntensity = 0;
    public float ballHitHardSurfaceIntensity = 0;
    public float boxHittedByBoxIntensity = 0;
    public float boxHitHardSurfaceIntensity = 0;


    /**
     * Fixed at construction; there is no setter.
     */
    private int bodyType;

    public B2BodyUserData(int bodyType)
    {
        this.bodyType = bodyType;
    }

    public int getBodyType()
    {
        return bodyType;
    }

    /**
     * Values are copied when this is called, so the Bundle is a snapshot that later field changes
     * do not alter.
     */
    public Bundle getDataBundle()
    {
        Bundle bdl = new Bundle();
        bdl.putInt("bodyType", bodyType);
        bdl.putBoolean("hasBallTouchedAything",hasBallTouchedAything);
        bdl.putBoolean("isBallTouchingAnything",isBallTouchingAnything);
        bdl.putBoolean("isBallHittedHardSurface",isBallHittedHardSurface);
        bdl.putBoolean("isBoxTouchingGround",isBoxTouchingGround);
        bdl.putBoolean("isBoxHittedByBall",isBoxHittedByBall);
        bdl.putBoolean("isBoxHittedByBox",isBoxHittedByBox);
        bdl.putBoolean("isBoxHittedHardSurface",isBoxHittedHardSurface);
        bdl.putBoolean("isTouchedBoundryWall",isTouchedBoundryWall);
        bdl.putFloat("boxHittedByBallIntensity",boxHittedByBallIntensity);
        bdl.putFloat("ballHitHardSurfaceIntensity",ballHitHardSurfaceIntensity);
        bdl.putFloat("boxHittedByBoxIntensity",boxHittedByBoxIntensity);
        bdl.putFloat("boxHitHardSurfaceIntensity",boxHitHardSurfaceIntensity);
        return bdl;
    }
}
