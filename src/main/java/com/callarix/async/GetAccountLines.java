/*
 * Fetches the account's lines from the server and hands the list, plus the flag saying whether a
 * document is needed, to the Activity when it implements GetAccountLinesListener.
 */
package com.callarix.async;

import android.app.Activity;

import com.callarix.comm.AccountLineList;
import com.callarix.comm.ServerCommands;
import com.callarix.interfaces.GetAccountLinesListener;

public class GetAccountLines extends ApiTask<Void, Void, Void> {

	private ServerCommands serverCmd;
	GetAccountLinesListener listener  = null;
	private Activity mActivity;
							
	public GetAccountLines(Activity activity) {
		mActivity = activity;
		this.serverCmd = ServerCommands.getInstance();
		if(activity instanceof GetAccountLinesListener)  listener = (GetAccountLinesListener) activity;
	}

	@Override
	protected Void doInBackground(Void... params) {
		AccountLineList mLines = serverCmd.getAccountLines();
		// The listener is called directly from doInBackground, not posted to the UI thread as in
		// GetPlanListTask.
		listener.handlerGetAccountLines(mLines.getAccountLines(), mLines.isNeedDocument());
		return null;
	}
	
}
