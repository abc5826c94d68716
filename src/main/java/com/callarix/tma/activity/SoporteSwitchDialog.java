/*
 * Support chooser dialog opened from the home screen. One handler opens SoporteTecnicoActivity and
 * closes the dialog, the other opens SeguiTuInconvenienteActivity and leaves the dialog in place,
 * and closeDialog just finishes it.
 */
package com.callarix.tma.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import ar.com.callarix.R;

import com.teldenex.snitch.Event;
import com.callarix.comm.SnitchUtils;

public class SoporteSwitchDialog extends Activity {
	
	protected static final String TAG = "SoporteSwitchDialog";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_soporte_switch_popup);
		SnitchUtils.trackView("Tech Support");
	}

	public void closeDialog(View v){
		finish();
	}

    public void openSoporteDeTelefonia(View v) {
    	Intent intent = new Intent(this, SoporteTecnicoActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		// Finished right after starting, so back from the next screen skips this dialog.
		finish();
		SnitchUtils.trackEvent("OutboundReferral", "Click", "Soporte de Telefonia", 0, Event.EventStatus.SUCCESS);
    }

    public void openSeguiTuInconveniente(View v) {
    	Intent intent = new Intent(this, SeguiTuInconvenienteActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		// No finish here, so back returns to this dialog.
		SnitchUtils.trackEvent("OutboundReferral", "Click", "Segui tu incoveniente tecnico", 0, Event.EventStatus.SUCCESS);
    }

}
