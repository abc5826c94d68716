/*
 * Adapts the captcha screen it extends to ask for an email instead of a username. It relabels the
 * inherited username field as an email field, hides the second text line and reuses the password
 * field for the captcha text. The send button checks both fields locally. Only when both are
 * non-empty does it start a DoForgotName task with the email and captcha, then call doGetCaptcha.
 */
package com.callarix;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import ar.com.callarix.R;

import com.callarix.util.MPrefs;

/**
 * 
 *         RegisterEmailScreen
 * 
 *         Email screen using the captcha text on the image. Asks for the email
 *         and the captcha and sends them to the API.
 * 
 */

public class RegisterEmailScreen extends RegisterCaptchaScreen {
	public static final String TAG = "RegisterEmailScreen";

	/**
	 * Set all xml elements
	 */
	@Override
	public void setupXmlElements() {

		MPrefs mpref = new MPrefs(this);

		mpref.setFont((TextView) findViewById(R.id.tvFreeNumbersEmpty), false);

		TextView v = (TextView) findViewById(R.id.tvText1);
		mpref.setFont(v, true);
		v.setText(R.string.captcha_with_email_text1);

		findViewById(R.id.tvText2).setVisibility(View.GONE);

		// username
		TextView tv = (TextView) findViewById(R.id.tvUsernameError);
		mpref.setFont(tv, true);

		tv = (TextView) findViewById(R.id.etUsername);
		mpref.setFont(tv);
		tv.setHint(R.string.register_screen_email);

		tv = (TextView) findViewById(R.id.tvPasswordError);
		mpref.setFont(tv, true);

		tv = (TextView) findViewById(R.id.etPassword);
		mpref.setFont(tv);

		tv = (TextView) findViewById(R.id.btnEnviar);
		mpref.setFont(tv, true);

		// Clears the typed captcha before calling doGetCaptcha, so the old answer is not left next
		// to a new image.
		findViewById(R.id.btnCaptchaRefresh).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						((EditText) findViewById(R.id.etPassword)).setText("");
						doGetCaptcha(mContext);
					}
				});

		// enviar buton
		findViewById(R.id.btnEnviar).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// validation
				boolean error = false;
				String email = ((TextView) findViewById(R.id.etUsername))
						.getText().toString();
				// Both emptiness checks always run, so an empty email and an empty captcha turn
				// both fields red in a single click.
				if (email.equals("")) {
					error = true;
					showError(
							(EditText) findViewById(R.id.etUsername),
							(TextView) findViewById(R.id.tvUsernameError),
							true);
				}
				String captcha = ((TextView) findViewById(R.id.etPassword))
						.getText().toString();
				if (captcha.equals("")) {
					error = true;
					showError(
							(EditText) findViewById(R.id.etPassword),
							(TextView) findViewById(R.id.tvPasswordError),
							true);
				}
				if (!error) {
					// Reached only when neither field was empty; doGetCaptcha is called right
					// after execute() returns, without waiting for the task's outcome.
					DoForgotName dfn = new DoForgotName();
					dfn.setContext(mContext);
					dfn.setParams(email, captcha);
					dfn.execute();

					// Reset the captcha
					doGetCaptcha(mContext);

				}
			}
		});

	}
}
