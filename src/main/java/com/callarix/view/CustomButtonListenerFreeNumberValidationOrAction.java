/*
 * Checks the phone number typed into a row's edit field when its button is tapped. The result is
 * either a message shown by the activity or the new and old numbers passed to the activity to act
 * on. The checks run in order (empty, shorter than 10 characters, same as the old number), and the
 * first one that fails decides the message.
 */
package com.callarix.view;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import ar.com.callarix.R;

public class CustomButtonListenerFreeNumberValidationOrAction implements
		View.OnClickListener {

	private Activity mActivity;
	private View mView;
	private String oldPhone;
	private String newPhone;
	private boolean isAppendable;
	private FreeNumberShowMessageListener showMessageListener;
	private FreeNumberDoAction doActionListener;

	/**
	 * The activity is cast to each callback interface it implements; any it lacks stays null.
	 */
	public CustomButtonListenerFreeNumberValidationOrAction(Activity activity,
			View row, String tempOldPhone, boolean isAppendable) {

		this.mActivity = activity;

		if (activity instanceof FreeNumberShowMessageListener) {
			this.showMessageListener = (FreeNumberShowMessageListener) activity;
		}
		if (activity instanceof FreeNumberDoAction) {
			this.doActionListener = (FreeNumberDoAction) activity;
		}

		this.oldPhone = tempOldPhone;
		
		this.isAppendable = isAppendable;
		this.mView = row;
	}

	@Override
	public void onClick(View v) {

		EditText newPhoneText = (EditText) mView.findViewById(R.id.editTextFreeNumber);
		// trim removes only leading and trailing blanks, so all-blank input counts as empty. The
		// length check counts characters, so "12345 6789" passes with a length of 10.
		newPhone = newPhoneText.getText().toString().trim();
		
		Log.d("__LISTENER NEW PHONE", newPhone);
		Log.d("__LISTENER OLD PHONE", oldPhone);
		
		if (newPhone.equals("")) {
			showMessageListener.onShowMessage(mActivity.getResources().getString(R.string.freenumbers_edit_no_number));
		} 
		else if (newPhone.length() < 10) {
			showMessageListener.onShowMessage(mActivity.getResources().getString(R.string.freenumbers_edit_less_than_10_digits));
		} 
		else if (newPhone.equals(oldPhone)) {
			showMessageListener.onShowMessage(mActivity.getResources().getString(R.string.freenumbers_edit_already_add_number));
		} 
		else {
			// This is reached only after all three checks pass, so the activity always receives a
			// non-empty number that differs from the old one.
			doActionListener.onDoAction(newPhone, oldPhone);
		}
	}

}
