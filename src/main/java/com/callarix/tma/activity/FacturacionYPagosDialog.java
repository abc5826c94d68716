package com.callarix.tma.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import ar.com.callarix.R;

import com.callarix.tma.util.PreferencesManager;

/**
 * Asks for the line when none is saved, with the form and checks of LoginNewActivity, shown as a
 * dialog. A valid line is saved and the billing screen opens in place of this one.
 */
public class FacturacionYPagosDialog extends LoginNewActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Replaces the listener LoginNewActivity set, which would open the welcome screen.
		findViewById(R.id.buttonIngresar).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String userInput = checkTelefonicaUserInput();
				if (userInput != null) {
					new PreferencesManager(FacturacionYPagosDialog.this).savePhoneLineNumber(userInput);
					Intent intent = new Intent(FacturacionYPagosDialog.this, FacturacionYPagosActivityNew.class);
					startActivity(intent);
					finish();
				}
			}
		});
	}
}
