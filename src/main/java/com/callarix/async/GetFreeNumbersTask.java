/*
 * Requests the free-numbers data. When the reply is not an error, it records a success event,
 * saves a timestamp in MPrefs and opens MisNumerosFreeWithNav. An error reply only records an
 * error event.
 */
package com.callarix.async;

import android.content.Intent;

import com.teldenex.snitch.Event;
import com.callarix.MisNumerosFreeWithNav;
import com.callarix.comm.ServerCommands;
import com.callarix.comm.SnitchUtils;
import com.callarix.util.MPrefs;

public class GetFreeNumbersTask extends ApiTask<Void, Void, Void> {

	public GetFreeNumbersTask() {
		super();
	}

	@Override
	protected Void doInBackground(Void... params) {
		ServerCommands serverCmd = ServerCommands.getInstance();
		if (serverCmd.freeNumbers().isError()) {
			// The duration argument is 0 in both branches; only the event status differs.
			SnitchUtils.trackTimeEvent("Networking", "Request", ServerCommands.SERVER_URL, 0, Event.EventStatus.ERROR);
		} else {
			SnitchUtils.trackTimeEvent("Networking", "Request",ServerCommands.SERVER_URL, 0, Event.EventStatus.SUCCESS);
			MPrefs mp = new MPrefs(mContext);
			// Saved only on success, so a failed request leaves the earlier timestamp in place.
			mp.saveTimestamp();
			final Intent i = new Intent(mContext, MisNumerosFreeWithNav.class);
			mContext.startActivity(i);
		}
		return null;
	}
	


}
