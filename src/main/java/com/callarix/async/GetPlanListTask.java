/*
 * Fetches the plan list in the background and posts it to the Activity's PlanListListener on the
 * UI thread.
 */
package com.callarix.async;

import android.app.Activity;

import com.callarix.comm.PlanItem;
import com.callarix.comm.ServerCommands;

import java.util.List;

public class GetPlanListTask extends ApiTask<Void, Void, Void> {

	private ServerCommands serverCmd;
	private PlanListListener listener;
	private Activity mActivity;
	private String TAG = GetPlanListTask.class.getName();
	
	public GetPlanListTask(Activity activity) {
		super();
		mActivity = activity;
		this.serverCmd = ServerCommands.getInstance();
		if(activity instanceof PlanListListener)  listener = (PlanListListener) activity;
	}

	@Override
	protected Void doInBackground(Void... params) {
		
		// Declared final so the anonymous Runnable can capture it. The list is passed on exactly
		// as returned.
		final List<PlanItem> itens = serverCmd.getPlanList();
		// the listener builds views, so it runs on the UI thread
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				listener.handlePlanList(itens);
			}
		});
		return null;
	}

}
