/*
 * Help screen with two buttons that open the recovery flows, one for a forgotten username and one
 * for a forgotten password. Both buttons use the MPrefs font.
 */
package com.callarix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import ar.com.callarix.R;

import com.callarix.util.MPrefs;

public class HelpScreen extends Activity {

	public static final String TAG = "HelpScreen";

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_screen);
		// The new screen slides in from the right while the previous one fades out.
		overridePendingTransition(R.anim.right_slide_in, R.anim.fade_out);

		setupXmlElements();
	}

	private void setupXmlElements() {
		MPrefs mp = new MPrefs(this);
		TextView tvHelpHeader = (TextView) findViewById(R.id.tvHelpHeader);
		mp.setFont(tvHelpHeader, true);
		mp.setFont((TextView) findViewById(R.id.btnForgotUsername), true);
		mp.setFont((TextView) findViewById(R.id.btnForgotPassword), true);

		findViewById(R.id.btnForgotUsername).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(HelpScreen.this,
								RegisterEmailScreen.class);
						// Help stays on the back stack, so pressing back from the email screen
						// returns here.
						startActivity(i);
					}
				});

		findViewById(R.id.btnForgotPassword).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(HelpScreen.this,
								RegisterCaptchaScreen.class);
						startActivity(i);
						// Finishing removes Help from the back stack, so pressing back from the
						// captcha screen skips it.
						finish();
					}
				});
	}

	@Override
	public void onResume() {
		// Only the default resume behaviour runs.
		super.onResume();
	}
}
