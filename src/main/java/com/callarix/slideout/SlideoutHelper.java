package com.callarix.slideout;

import android.app.Activity;

/**
 * Closes the slide-out menu, going back to the screen below it.
 */
public class SlideoutHelper {
	private Activity mActivity;

	public SlideoutHelper(Activity activity) {
		mActivity = activity;
	}

	public void close() {
		mActivity.finish();
		mActivity.overridePendingTransition(0, 0);
	}
}
