/*
 * Turns a horizontal right-to-left fling into a back press on the given activity and ignores other
 * gestures. As a GestureDetector listener, it sees only flings delivered by a detector.
 */
package com.callarix.util;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class MenuSwipeHandler extends GestureDetector.SimpleOnGestureListener {

	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;

	private Activity activity = null;

	public MenuSwipeHandler(Activity activity){
		super();
		this.activity = activity;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		boolean retVal = false;

		System.out.println(" in onFling() :: ");

		// A vertical drift of more than 250 px means the fling is not horizontal enough to count.
		if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
			retVal = false;
		} else {
			// right to left swipe
			if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
					&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

				// Needs more than 120 px of leftward travel and more than 200 px/s of horizontal
				// speed; moving from x=400 to x=250 at 300 px/s qualifies.
				activity.onBackPressed();

			} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
					&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				// left to right swipe: no action
			}
			// The base listener returns false, so onFling reports the event as unhandled in every
			// branch, even after a back press.
			retVal = super.onFling(e1, e2, velocityX, velocityY);

		}

		return retVal;
	}



}
