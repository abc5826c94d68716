/*
 * Handles taps on a free-number row. It opens or closes the row's edit form, sets the row title
 * and arrow icon to match, and tells the activity which number is being edited. The activity is
 * cast to the listener interfaces it implements. onClick calls the change-state listener with no
 * null check, so the activity must implement FreeNumberChangeStateListener. For a disabled number,
 * a tap only switches the arrow to up.
 */
package com.callarix.view;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callarix.comm.Number;

import ar.com.callarix.R;

public class CustomButtonListenerFreeNumberToggle implements View.OnClickListener {

	private Activity mActivity;
	private View mView;
	private Number number;
	private FreeNumberShowMessageListener showMessageListener;
	private FreeNumberChangeStateListener changeStateListener;
	private boolean isFree;
	private String changeCost;

	
	/**
	 * Any listener interface the activity does not implement is left null.
	 */
	public CustomButtonListenerFreeNumberToggle(Activity activity, View v, Number number, boolean isFree, String changeCost) {
		
		if (activity instanceof FreeNumberShowMessageListener) {
			showMessageListener = (FreeNumberShowMessageListener) activity;
		}
		if (activity instanceof FreeNumberChangeStateListener) {
			changeStateListener = (FreeNumberChangeStateListener) activity;
		}
		
		mActivity = activity;
		mView = v;
		this.number = number;
		this.isFree = isFree;
		this.changeCost = changeCost;
	}

	@Override
	public void onClick(View parent) {

		TextView tvNumber = (TextView) parent.findViewById(R.id.tvMonth);
		ImageView arrowStatus = (ImageView) parent.findViewById(R.id.arrowButton);

		// The arrow is set to up first and is replaced with down further on only if the form ends
		// up hidden.
		arrowStatus.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ico_arrow_up));
		if (!number.isDisabled()) {
			
			// A non-appendable row already holds a number, so the form is prefilled with it for
			// editing. An appendable row is an empty slot, so the activity gets an empty string
			// together with true.
			if (!number.isAppendable()) {
				EditText numberText = (EditText) parent.findViewById(R.id.editTextFreeNumber);
				
				// TODO: validar si viene vacio
				
				// Aca voy a poner el numero viejo cargado...
				numberText.setText(number.getNumber());
				tvNumber.setText(mActivity.getResources().getString(R.string.freenumbers_edit_modificar));
				changeStateListener.onStateChange(numberText.getText().toString(), false);
			} else {
				tvNumber.setText(mActivity.getResources().getString(R.string.freenumbers_edit_agregar));
				changeStateListener.onStateChange("", true);
			}
			
			// The visibility returned after the toggle decides the title, the arrow and the cost
			// notice below.
			int toggleState = toggleView(parent.findViewById(R.id.formEditFreeNumber));
			
			// When the form closes, the title goes back to the stored number, or to the add label
			// for an empty slot.
			if (toggleState == View.GONE) {
				arrowStatus.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ico_arrow_down));
				if (!number.isDisabled()){
					tvNumber.setText(number.getNumber());
					if (number.isAppendable()) {
						tvNumber.setText(mActivity.getResources().getString(R.string.freenumbers_edit_agregar));
					}
				}
			}
			
			// The cost notice appears only when a change is not free and the form has just opened.
			// The cost text is appended to the localized label.
			if ( (!isFree) && (toggleState == View.VISIBLE) ) {
				LinearLayout llFreeNumberNotif = (LinearLayout) parent.findViewById(R.id.llFreeNumberNotif);
				if (llFreeNumberNotif != null) {
					llFreeNumberNotif.setVisibility(View.VISIBLE);
					TextView message = (TextView) llFreeNumberNotif.findViewById(R.id.tvFreeNumbersCost);
					if (message != null) {
						message.setText(mActivity.getResources().getString(R.string.mis_numeros_free_custo_modificacion) + changeCost);
					}
				}
			}
		}
		
	}
	
	/**
	 * Returns the new visibility. INVISIBLE is neither GONE nor VISIBLE, so it is set back
	 * unchanged and returned as is.
	 */
	public int toggleView(View v) {
		
        int visibility = v.getVisibility();
        
        if (visibility == View.GONE)
            visibility = View.VISIBLE;
        else if (visibility == View.VISIBLE)
            visibility = View.GONE;
        v.setVisibility(visibility);
        
        return visibility;
	}
}
