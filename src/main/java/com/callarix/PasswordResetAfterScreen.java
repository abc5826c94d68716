/*
 * Shows the confirmation after a password reset using the registration_success_screen layout. It
 * sets fonts, puts the RESET_PASSWORD message from ServerCommands into the third text view and
 * sends the login button back to LoginScreen.
 */
package com.callarix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import ar.com.callarix.R;

import com.callarix.comm.ServerCommands;
import com.callarix.util.MPrefs;

public class PasswordResetAfterScreen extends Activity {

	/** Logging tag */
	public static final String TAG = "PasswordResetAfterScreen";

	/** Activity context */
	protected Context mContext = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registration_success_screen);

		// save a copy of our context
		mContext = this;

		// Initialize our UI elements
		setupXmlElements();
	}

	private void setupXmlElements() {
		MPrefs mp = new MPrefs(this);
		TextView tv1 = (TextView) findViewById(R.id.btnLogin);
		mp.setFont(tv1, true);
		TextView tv2 = (TextView) findViewById(R.id.tvText1);
		mp.setFont(tv2, false);
		TextView tv3 = (TextView) findViewById(R.id.tvText2);
		mp.setFont(tv3, false);
		TextView tv4 = (TextView) findViewById(R.id.tvText3);
		mp.setFont(tv4, false);
		// The message is looked up with mContext, which onCreate sets to this activity before
		// calling this method.
		String msg = ServerCommands.RESET_PASSWORD.getMessage(mContext);
		tv4.setText(msg);
		findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back to login
				Intent i = new Intent(mContext, LoginScreen.class);
				startActivity(i);
				// Finishing after starting LoginScreen keeps this screen off the back stack.
				finish();
			}
		});
	}
	@Override
	public void onResume() {
		super.onResume();
	}

}
