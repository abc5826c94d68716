/*
 * Fetches the plan's services and passes them to the Activity's PlanServicesListener from
 * doInBackground.
 */
package com.callarix.async;

import android.app.Activity;

import com.callarix.comm.PlanServiceList;
import com.callarix.comm.ServerCommands;

public class GetPlanServicesTask extends ApiTask<Void, Void, Void> {

	private ServerCommands serverCmd;
	private Activity mActivity;
	private PlanServicesListener listener;

	public GetPlanServicesTask(Activity activity) {
		super();
		mActivity = activity;
		this.serverCmd = ServerCommands.getInstance();
		if(activity instanceof PlanServicesListener)  listener = (PlanServicesListener) activity;		
	}

	@Override
	protected Void doInBackground(Void... params) {
		PlanServiceList serviceList = serverCmd.getPlanServices();
		// If the reply is null, or the Activity is not a listener, nothing is delivered and no
		// error is shown.
		if(serviceList!= null && listener != null){
			listener.handlePlanServices(serviceList);
		}
		return null;
	}

}
