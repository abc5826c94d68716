/*
 * Asks the server to remove one phone line from the account. On success it passes a confirmation
 * string and the remaining lines to the Activity's SuccessRemoveLineHandler. On a 400 reply it
 * shows the server's validation message through CommonValidation. Both callbacks run from
 * doInBackground.
 */
package com.callarix.async;

import android.app.Activity;
import android.util.Log;

import ar.com.callarix.R;

import com.callarix.comm.AccountLineList;
import com.callarix.comm.ServerCommands;
import com.callarix.interfaces.CommonValidation;
import com.callarix.interfaces.SuccessRemoveLineHandler;

public class RemoveLineTask extends ApiTask<Void, Void, Void> {

	private Activity mActivity;
	private ServerCommands serverCmd;
	private CommonValidation validationHandler;
	private SuccessRemoveLineHandler successRemoveLineHandler;
	private String number;

	public RemoveLineTask(Activity activity, String number) {
		super();
		mActivity = activity;
		this.serverCmd = ServerCommands.getInstance();
		this.number = number;
		if (activity instanceof CommonValidation) {
			this.validationHandler = (CommonValidation) activity;
		}
		if (activity instanceof SuccessRemoveLineHandler) {
			this.successRemoveLineHandler = (SuccessRemoveLineHandler) activity;
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		AccountLineList response = serverCmd.removeAccountLine(number);
		// A failure with any status code other than 400 is only logged below.
		if (!response.getStatus()) {
			if (response.getStatusCode() == 400) {
				validationHandler.showValidateErrorMessage(response.getValidationMessage());
			}
		} else {
			// The confirmation text comes from resources, and the line list comes from the reply's
			// result lines.
			successRemoveLineHandler.handleRemoveLineSuccess(mActivity.getResources().getString(R.string.gestiona_tu_linea_numero_borrado), response.getResultAccountLines());
		}
		
		// Runs after either branch.
		Log.d("__RESPONSE REMOVE LINE TASK", response.toString());
		return null;
	}

}
