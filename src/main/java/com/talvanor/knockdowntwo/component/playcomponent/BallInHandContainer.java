package com.talvanor.knockdowntwo.component.playcomponent;

import android.graphics.PointF;

import com.talvanor.knockdowntwo.GameSurfaceRenderer;
import com.talvanor.knockdowntwo.data.BallData;
import com.talvanor.knockdowntwo.utils.Tween;

import java.util.ArrayList;

/**
 * A row of balls still in hand over a background strip. The balls slide left when the first one is
 * taken.
 */
public class BallInHandContainer {

	private static final String TAG = BallInHandContainer.class.getSimpleName();
	private static final float BALL_POSITION_GAP = 36f;

	public PointF position;

	private BallInHandBack back;
	private ArrayList<BallInHand> ballsInHand = new ArrayList<BallInHand>();
	private Tween ballsMoveTween;

	public BallInHandContainer(GameSurfaceRenderer gsr, PointF position, ArrayList<BallData> ballsData) {

		this.position = position;

		// Entry 0 of ballsData gets no icon and the rest sit 36 apart. With 4 entries there are 3
		// balls at x+27, x+63 and x+99, over a back 126 wide.
		back = new BallInHandBack(position, (((ballsData.size()-1) * BALL_POSITION_GAP) + 18f));
		for(int i = 1; i < ballsData.size(); i++) {

			PointF newBP = new PointF(this.position.x+27f+((i-1)*BALL_POSITION_GAP), this.position.y+20f);
			ballsInHand.add(new BallInHand(newBP));
		}
	}

	public void refreshTexture() {

		back.refreshTexture();
		for(int i = 0; i < ballsInHand.size(); i++)
			ballsInHand.get(i).refreshTexture();
	}

	/**
	 * This only replaces the field. The back and the balls keep their own positions.
	 */
	public void setPosition(PointF np) {

		position = np;
	}

	public BallInHand removeFirstBall() {

		BallInHand removedBall = null;
		if(ballsInHand.size() > 0) {

			if(ballsInHand.size() > 1) {

				BallInHand bh = ballsInHand.get(1);
				final float[] startPos = {bh.position.x};
				final float[] finalPos = {bh.position.x - BALL_POSITION_GAP};
				// Slides the second ball onto the first slot over 500 of update's units
				// (milliseconds). A tween starts only when a ball remains after removal; else a
				// running one stops.
				ballsMoveTween = new Tween(startPos, finalPos, 500, 2);
			} else
				ballsMoveTween = null;
			removedBall = ballsInHand.remove(0);
		}
		return removedBall;
	}

	public void update(float deltaTimeInSeconds) {

		if(ballsMoveTween != null) {

			// Seconds are truncated to whole milliseconds, so a frame under 1 ms advances nothing.
			ballsMoveTween.update((int)(deltaTimeInSeconds * 1000f));
			for(int i = 0; i < ballsInHand.size(); i++) {

				BallInHand bh = ballsInHand.get(i);
				// Only the first ball follows the tween. The others are chained 36 apart behind
				// it.
				if(i == 0)
					bh.position.x = ballsMoveTween.positions[0];
				else
					bh.position.x = ballsInHand.get(i-1).position.x + BALL_POSITION_GAP;
			}

			BallInHand lastbh = ballsInHand.get(ballsInHand.size()-1);
			// The back ends 27 past the last ball, so two balls settled at x+27 and x+63 give a
			// width of 90.
			back.setWidth(lastbh.position.x + 27f - position.x);

			if(ballsMoveTween.isMotionFinished)
				ballsMoveTween = null;
		}
	}

	public void draw(GameSurfaceRenderer glr) {

		if(ballsInHand.size() > 0)
			back.draw(glr);

		for(int i = 0; i < ballsInHand.size(); i++)
			ballsInHand.get(i).draw(glr);
	}

	public void destroy() {

		back.destroy();
		while (ballsInHand.size() > 0) {

			ballsInHand.get(0).destroy();
			ballsInHand.remove(0);
		}
	}
}
