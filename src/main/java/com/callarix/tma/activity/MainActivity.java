/*
 * Home screen whose view handlers each open one section with CLEAR_TOP and SINGLE_TOP and log a
 * tracking event after starting it. The billing handler picks its target by whether a phone line
 * number has been saved in preferences.
 */
package com.callarix.tma.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import ar.com.callarix.R;

import com.teldenex.snitch.Event;
import com.callarix.comm.SnitchUtils;
import com.callarix.tma.util.PreferencesManager;

public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMainView(R.layout.activity_main);
        SnitchUtils.trackView("Telefonica Home Screen");
    }
    
    public void openLugaresDePagos(View v) {
    	// With no saved line, FacturacionYPagosDialog opens; with one,
    	// FacturacionYPagosActivityNew.
    	String phoneLine = new PreferencesManager(this).getPhoneLineNumber();
    	Intent intent;
    	if (phoneLine == null) {
    		intent = new Intent(this, FacturacionYPagosDialog.class);
    	}
    	else {
    		intent = new Intent(this, FacturacionYPagosActivityNew.class);
    	}
		// CLEAR_TOP with SINGLE_TOP reuses an instance already in the task, removing the screens
		// above it, instead of stacking a new copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		SnitchUtils.trackEvent("Home Screen", "Click", "Facturacion y Pagos", 0, Event.EventStatus.SUCCESS);
    }

    public void openFAQ(View v) {
    	Intent intent = new Intent(this, FAQActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		SnitchUtils.trackEvent("Home Screen", "Click", "Preguntas frecuentes", 0, Event.EventStatus.SUCCESS);
    }

    public void openForo(View v) {
    	Intent intent = new Intent(this, ForoActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		// Logged under a different category and action than the other handlers.
		SnitchUtils.trackEvent("Forum", "OutboundReferral", "Foro", 0, Event.EventStatus.SUCCESS);
    }
    
    public void openSoporteTecnico(View v) {
    	Intent intent = new Intent(this, SoporteSwitchDialog.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		SnitchUtils.trackEvent("Home Screen", "Click", "Soporte tecnico", 0, Event.EventStatus.SUCCESS);
    }
}
