/*
 * Sends the chosen plan service items with the user's comments to the server in the background and
 * reports the outcome to the hosting activity through CommonValidation or SuccessListener.
 */
package com.callarix.async;

import android.app.Activity;
import android.util.Log;
import android.widget.EditText;

import ar.com.callarix.R;

import com.callarix.comm.PlanServiceItem;
import com.callarix.comm.ResponseParser;
import com.callarix.comm.ServerCommands;
import com.callarix.interfaces.CommonValidation;
import com.callarix.interfaces.SuccessListener;

import java.util.List;

public class AddPlanServicesTask extends ApiTask<Void, Void, Void> {
	
	private Activity mActivity;
	
	private ServerCommands serverCmd;
	
	private List<PlanServiceItem> itens;
	
	private EditText 	comments;
	
	private CommonValidation validationHandler;
	private SuccessListener successHandler;
	
	public AddPlanServicesTask(Activity activity, List<PlanServiceItem> itens, EditText comments) {
		this.mActivity = activity;
		this.serverCmd = ServerCommands.getInstance();
		this.itens = itens;
		this.comments = comments;
		
		if(activity instanceof CommonValidation)
			validationHandler = (CommonValidation) activity;
		
		if(activity instanceof SuccessListener)
			successHandler = (SuccessListener) activity;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		Log.d("__COMMENTS", "Comments: " + comments.getText().toString());
		Log.d("__ITENS", "Itens: " + itens.toString());
		
		// Comments are required unless the first item's title is avisame in any letter case; the
		// list must hold at least one item, since get(0) runs before anything else.
		if(comments.getText().toString().equals("") && !itens.get(0).getTitle().toLowerCase().equals("avisame"))
    		validationHandler.showValidateErrorMessage(mActivity.getResources().getString(R.string.mi_plan_y_servicios_need_comments));
		else {
		
			ResponseParser response = serverCmd.activatePlanServices(itens, comments.getText().toString());
			
			Log.d("__RESPONSE ACTIVATE SERVICE PLAN ITENS", response.toString());
			
			// A 400 shows the server's validation comment and a 502 its general message; any other
			// failure code shows nothing, while success passes getTramiteMessage's text to
			// handleSucess.
			if(!response.getStatus()){
				if(response.getStatusCode() == 400) 
				 	validationHandler.showValidateErrorMessage(response.getValidationComment(mActivity));
				else if(response.getStatusCode() == 502) 
					validationHandler.showValidateErrorMessage(response.getMessage(mActivity));
			} else {
				successHandler.handleSucess(response.getTramiteMessage(mActivity)); 
			}
		}
		
		return null;
	}
}
