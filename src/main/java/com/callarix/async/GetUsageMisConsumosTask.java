/*
 * Loads usage data. On success it records a success event, saves a timestamp through the given
 * MPrefs and opens MisConsumosWithNav with a slide-in animation. On an error reply it records an
 * error event and shows the reply's message through the Activity's ErrorListener.
 */
package com.callarix.async;

import android.app.Activity;
import android.content.Intent;

import ar.com.callarix.R;

import com.teldenex.snitch.Event;
import com.callarix.MisConsumosWithNav;
import com.callarix.comm.ServerCommands;
import com.callarix.comm.SnitchUtils;
import com.callarix.comm.Usage;
import com.callarix.interfaces.ErrorListener;
import com.callarix.util.MPrefs;

/**
 * Declared with the raw ApiTask type, so doInBackground takes and returns Object.
 */
public class GetUsageMisConsumosTask extends ApiTask {

	private Activity mActivity;
	private ServerCommands serverCmd;
	private MPrefs preferences;
	private ErrorListener listener;

	public GetUsageMisConsumosTask(Activity activity, MPrefs prefs) {
		super();
		mActivity = activity;
		this.serverCmd = ServerCommands.getInstance();
		this.preferences = prefs;
		if(activity instanceof ErrorListener) listener = (ErrorListener) activity;
	}

	@Override
	protected Object doInBackground(Object... params) {
		Usage usage = serverCmd.usage();
		
		if(usage.isError()){
			SnitchUtils.trackTimeEvent("Networking", "Request",ServerCommands.SERVER_URL, 0,
					Event.EventStatus.ERROR);
			listener.showError(usage.getMessage(mActivity));
		}else{
			SnitchUtils.trackTimeEvent("Networking", "Request",ServerCommands.SERVER_URL, 0,
					Event.EventStatus.SUCCESS);
			// Only a successful load updates the stored timestamp.
			preferences.saveTimestamp();
			final Intent i = new Intent(mActivity, MisConsumosWithNav.class);
			mActivity.startActivity(i);
			// Must come right after startActivity so the slide-in and fade-out pair applies to
			// that transition.
			mActivity.overridePendingTransition(R.anim.right_slide_in, R.anim.fade_out);
		}
		return null;
	}

}
