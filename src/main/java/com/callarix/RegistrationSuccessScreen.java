/*
 * Shows the confirmation after registration. It sets fonts on the texts and the login button,
 * fills the third text with the message held in ServerCommands.REGISTER, and sends the user to
 * LoginScreen from the button. It relies on that register info being set before this screen is
 * created.
 */
package com.callarix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import ar.com.callarix.R;

import com.teldenex.snitch.Snitch;
import com.callarix.comm.ServerCommands;
import com.callarix.util.MPrefs;

/**
 * RegistrationSuccess
 * 
 * screen shows after registration completes gives users option to login
 * 
 */
public class RegistrationSuccessScreen extends Activity {
	public static final String TAG = "RegistrationSuccessScreen";
	public static final String TRACKER_SCREEN_TAG = "Registration Confirmation";

	protected Context mContext = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.registration_success_screen);

		mContext = this;

		setupXmlElements();

	}

	private void setupXmlElements() {
		MPrefs prefs = new MPrefs(this);
		TextView tv = null;

		tv = (TextView) findViewById(R.id.btnLogin);
		prefs.setFont(tv, true);

		// Confirmation mensages
		tv = (TextView) findViewById(R.id.tvText1);
		prefs.setFont(tv, false);
		tv = (TextView) findViewById(R.id.tvText2);
		prefs.setFont(tv, false);
		tv = (TextView) findViewById(R.id.tvText3);
		prefs.setFont(tv, false);

		// Info from API
		String sMessage = ServerCommands.REGISTER.getRegisterInfo().getMessage();
		((TextView) findViewById(R.id.tvText3)).setText(sMessage);

		// login buton
		findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, LoginScreen.class);
				startActivity(intent);
				// finish() removes this screen from the back stack, so pressing Back from
				// LoginScreen does not return to the confirmation.
				finish();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();

		// Runs on every resume, so coming back to this screen counts as another view.
		Snitch.getInstance().trackView(TRACKER_SCREEN_TAG);
	}

}
