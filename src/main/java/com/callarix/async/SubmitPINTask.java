/*
 * Sends the SMS PIN typed in the given EditText to the server and reports the outcome to the
 * Activity: a wrong PIN or other failure through CommonValidation, success through
 * SuccessListener.
 */
package com.callarix.async;

import android.app.Activity;
import android.util.Log;
import android.widget.EditText;

import ar.com.callarix.R;

import com.callarix.comm.ResponseParser;
import com.callarix.comm.ServerCommands;
import com.callarix.interfaces.CommonValidation;
import com.callarix.interfaces.SuccessListener;

public class SubmitPINTask extends ApiTask<Void, Void, Void> {

	private Activity mActivity;
	private ServerCommands serverCmd;
	private EditText smsPinConfirmEdiText;
	private CommonValidation validationHandler;
	private SuccessListener successHandler;
	private String TAG = "SubmitPINTask";

	public SubmitPINTask(Activity activity, EditText smsPinEdiText) {
		super();
		mActivity = activity;
		this.serverCmd = ServerCommands.getInstance();
		this.smsPinConfirmEdiText = smsPinEdiText;
		if (activity instanceof CommonValidation) {
			this.validationHandler = (CommonValidation) activity;
		}
		if (activity instanceof SuccessListener) {
			this.successHandler = (SuccessListener) activity;
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Read at execution time, so the PIN is whatever the field holds when the task runs.
		String smsKeyValue = this.smsPinConfirmEdiText.getText().toString();
		ResponseParser response = serverCmd.submitPin(smsKeyValue);
		if (!response.getStatus()) {
			// A 400 reply shows a fixed wrong-PIN message from resources instead of the server's
			// text. Every other failure code shows the server's message.
			if (response.getStatusCode() == 400) {
				validationHandler.showValidateErrorMessage(mActivity.getResources().getString(R.string.gestiona_tu_linea_la_clave_ingresada_no_es_correcta));
			} else {
				validationHandler.showValidateErrorMessage(response.getMessage(mActivity));
			}
		} else {
			successHandler.handleSucess(response.getMessage(mActivity));
		}
		// Logged after the callback for both outcomes.
		Log.d("__RESPONSE SUBMIT PIN", response.toString());
		return null;

	}

}
