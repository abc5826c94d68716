/*
 * Sends the selected plan services and the user's comment text to the server for removal. The
 * reply goes to the Activity: validation messages through CommonValidation, the success message
 * through SuccessRemoveServiceListener.
 */
package com.callarix.async;

import android.app.Activity;
import android.util.Log;
import android.widget.EditText;

import com.callarix.comm.PlanServiceItem;
import com.callarix.comm.ResponseParser;
import com.callarix.comm.ServerCommands;
import com.callarix.interfaces.CommonValidation;
import com.callarix.interfaces.SuccessRemoveServiceListener;

import java.util.List;

public class RemovePlanServicesTask extends ApiTask<Void, Void, Void> {

	private Activity mActivity;
	private ServerCommands serverCmd;
	private EditText comments;
	private List<PlanServiceItem> itens;
	private CommonValidation validationHandler;
	private SuccessRemoveServiceListener successHandler;

	/**
	 * The EditText itself is stored and read at execution, so the text it holds when the task runs
	 * is what gets sent, not its text at construction.
	 */
	public RemovePlanServicesTask(Activity activity, List<PlanServiceItem> itens, EditText comments) {
		super();
		mActivity = activity;
		this.serverCmd = ServerCommands.getInstance();
		this.itens = itens;
		this.comments = comments;
		if (activity instanceof CommonValidation) {
			this.validationHandler = (CommonValidation) activity;
		}
		if (activity instanceof SuccessRemoveServiceListener) {
			this.successHandler = (SuccessRemoveServiceListener) activity;
		}
	}

	@Override
	protected Void doInBackground(Void... args) {
		Log.d("__COMMENTS", "Comments: " + this.comments);
		Log.d("__ITENS", "Itens: " + this.itens.toString());
		
		ResponseParser response = serverCmd.deletePlanServices(itens, comments.getText().toString());
		Log.d("__RESPONSE ELIMINAR SERVICE PLAN ITENS", response.toString());
		// Status 400 shows the reply's validation comment and 502 shows its message. Any other
		// failure code shows nothing.
		if (!response.getStatus()) {
			if (response.getStatusCode() == 400) {
				validationHandler.showValidateErrorMessage(response.getValidationComment(mActivity));
			} else if (response.getStatusCode() == 502) {

				// Show the error message returned by the server
				validationHandler.showValidateErrorMessage(response.getMessage(mActivity));

			}
		} else {
			// The success message also comes from the server reply, resolved against mActivity.
			successHandler.handleRemoveServiceSucess(response.getMessage(mActivity));
		}

		return null;
	}

}
