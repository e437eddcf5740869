/*
 * Box2D contact callbacks that turn collisions into flags and impulse values on the B2BodyUserData
 * attached to each body; game objects such as Ball later read and clear them during their own
 * update. beginContact and endContact track whether a ball or box is touching something.
 * endContact also marks balls and boxes whose contact with a boundary wall ends. postSolve records
 * how hard ball and box hits were, for sound. Each pair is matched by testing fixture A's body and
 * then fixture B's, and contacts where either body lacks user data are ignored.
 */
package com.talvanor.knockdowntwo.component.playcomponent;

import org.jbox2d.callbacks.ContactImpulse;
import org.jbox2d.callbacks.ContactListener;
import org.jbox2d.collision.Manifold;
import org.jbox2d.dynamics.contacts.Contact;

public class B2BodyCustomContactListener implements ContactListener {

    /**
     * The branches form one if-else chain, so a ball on either side takes precedence and a ball
     * touching a box never reaches the box-ground cases. When both bodies are balls, only fixture
     * A's is marked.
     */
    @Override
    public void beginContact(Contact contact)
    {
        //Check if a ball is contacting anything
        B2BodyUserData primary = ((B2BodyUserData)contact.m_fixtureA.m_body.getUserData());
        B2BodyUserData secondary = ((B2BodyUserData)contact.m_fixtureB.m_body.getUserData());

        if(primary != null && secondary != null)
        {
            if(primary.getBodyType() == B2BodyUserData.BODY_TYPE_BALL)
            {
                // hasBallTouchedAything stays true once set, while isBallTouchingAnything follows
                // the current contact and endContact clears it.
                primary.hasBallTouchedAything = true;
                primary.isBallTouchingAnything = true;
            }
            else if (secondary.getBodyType() == B2BodyUserData.BODY_TYPE_BALL)
            {
                secondary.hasBallTouchedAything = true;
                secondary.isBallTouchingAnything = true;
            }
            else if (primary.getBodyType() == B2BodyUserData.BODY_TYPE_BOX && secondary.getBodyType() == B2BodyUserData.BODY_TYPE_GROUND)
            {
                primary.isBoxTouchingGround = true;
            }
            else if (secondary.getBodyType() == B2BodyUserData.BODY_TYPE_BOX && primary.getBodyType() == B2BodyUserData.BODY_TYPE_GROUND )
            {
                secondary.isBoxTouchingGround = true;
            }
        }
    }

    @Override
    public void endContact(Contact contact)
    {
        //Check if a ball just released

        B2BodyUserData primary = ((B2BodyUserData)contact.m_fixtureA.m_body.getUserData());
        B2BodyUserData secondary = ((B2BodyUserData)contact.m_fixtureB.m_body.getUserData());

        if(primary != null && secondary != null)
        {

            // This release check is a separate chain from the wall and ground checks below, so a
            // ball leaving a wall both stops touching and gets its wall flag.
            if(primary.getBodyType() == B2BodyUserData.BODY_TYPE_BALL)
            {
                primary.isBallTouchingAnything = false;
            }
            else if (secondary.getBodyType() == B2BodyUserData.BODY_TYPE_BALL)
            {
                secondary.isBallTouchingAnything = false;
            }

            // The wall flag is set when the contact ends rather than when it begins, and nothing
            // in this listener clears it.
            if (primary.getBodyType() == B2BodyUserData.BODY_TYPE_BALL && secondary.getBodyType() == B2BodyUserData.BODY_TYPE_BOUNDRY_WALL)
            {
                primary.isTouchedBoundryWall = true;
            }
            else if (secondary.getBodyType() == B2BodyUserData.BODY_TYPE_BALL && primary.getBodyType() == B2BodyUserData.BODY_TYPE_BOUNDRY_WALL )
            {
                secondary.isTouchedBoundryWall = true;
            }
            else if (primary.getBodyType() == B2BodyUserData.BODY_TYPE_BOX && secondary.getBodyType() == B2BodyUserData.BODY_TYPE_GROUND)
            {
                primary.isBoxTouchingGround = false;
            }
            else if (secondary.getBodyType() == B2BodyUserData.BODY_TYPE_BOX && primary.getBodyType() == B2BodyUserData.BODY_TYPE_GROUND )
            {
                secondary.isBoxTouchingGround = false;
            }
            else if (primary.getBodyType() == B2BodyUserData.BODY_TYPE_BOX && secondary.getBodyType() == B2BodyUserData.BODY_TYPE_BOUNDRY_WALL)
            {
                primary.isTouchedBoundryWall = true;
            }
            else if (secondary.getBodyType() == B2BodyUserData.BODY_TYPE_BOX && primary.getBodyType() == B2BodyUserData.BODY_TYPE_BOUNDRY_WALL )
            {
                secondary.isTouchedBoundryWall = true;
            }
        }
    }

    /**
     * Left empty, so contacts are solved without changes.
     */
    @Override
    public void preSolve(Contact contact, Manifold oldManifold)
    {

    }

    /**
     * Runs after the solver for touching contacts. The strength of the hit is the largest normal
     * impulse over the manifold's points: a two-point contact with impulses 0.2 and 0.5 gives 0.5.
     * The value stays 0 when no impulse is positive.
     */
    @Override
    public void postSolve(Contact contact, ContactImpulse impulse)
    {
        //Check the impact of the release/landing for sounds

        B2BodyUserData primary = (B2BodyUserData)contact.m_fixtureA.m_body.getUserData();
        B2BodyUserData secondary = (B2BodyUserData)contact.m_fixtureB.m_body.getUserData();
        float value = 0;

        if(primary != null && secondary != null)
        {
            for(int i = 0; i < contact.getManifold().pointCount; i++)
            {
                if(value < impulse.normalImpulses[i])
                    value = impulse.normalImpulses[i];
            }

            //ALL COLLISION TYPES
            if(primary.getBodyType() == B2BodyUserData.BODY_TYPE_BALL && secondary.getBodyType() == B2BodyUserData.BODY_TYPE_BOX)
            {
                secondary.isBoxHittedByBall = true;
                secondary.boxHittedByBallIntensity = value;
            }
            else if(primary.getBodyType() == B2BodyUserData.BODY_TYPE_BOX && secondary.getBodyType() == B2BodyUserData.BODY_TYPE_BALL)
            {
                primary.isBoxHittedByBall = true;
                primary.boxHittedByBallIntensity = value;
            }
            else if (primary.getBodyType() == B2BodyUserData.BODY_TYPE_BALL &&
                    (secondary.getBodyType() == B2BodyUserData.BODY_TYPE_GROUND || secondary.getBodyType() == B2BodyUserData.BODY_TYPE_PLATFORM || secondary.getBodyType() == B2BodyUserData.BODY_TYPE_TREE))
            {
                primary.isBallHittedHardSurface = true;
                primary.ballHitHardSurfaceIntensity = value;
            }
            else if ((primary.getBodyType() == B2BodyUserData.BODY_TYPE_GROUND || primary.getBodyType() == B2BodyUserData.BODY_TYPE_PLATFORM || primary.getBodyType() == B2BodyUserData.BODY_TYPE_TREE) &&
                    secondary.getBodyType() == B2BodyUserData.BODY_TYPE_BALL)
            {
                secondary.isBallHittedHardSurface= true;
                secondary.ballHitHardSurfaceIntensity = value;
            }
            else if (primary.getBodyType() == B2BodyUserData.BODY_TYPE_BOX && secondary.getBodyType() == B2BodyUserData.BODY_TYPE_BOX)
            {
                primary.isBoxHittedByBox = true;
                primary.boxHittedByBoxIntensity = value;
            }
            else if (primary.getBodyType() == B2BodyUserData.BODY_TYPE_BOX &&
                    (secondary.getBodyType() == B2BodyUserData.BODY_TYPE_GROUND || secondary.getBodyType() == B2BodyUserData.BODY_TYPE_PLATFORM || secondary.getBodyType() == B2BodyUserData.BODY_TYPE_TREE))
            {
                primary.isBoxHittedHardSurface = true;
                primary.boxHitHardSurfaceIntensity = value;
            }

            else if ((primary.getBodyType() == B2BodyUserData.BODY_TYPE_GROUND || primary.getBodyType() == B2BodyUserData.BODY_TYPE_PLATFORM || primary.getBodyType() == B2BodyUserData.BODY_TYPE_TREE) &&
                    secondary.getBodyType() == B2BodyUserData.BODY_TYPE_BOX)
            {
                secondary.isBoxHittedHardSurface = true;
                secondary.boxHitHardSurfaceIntensity = value;
            }
        }

    }
}
