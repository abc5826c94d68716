/*
 * Collects first name, last name, email and two password entries, checks them in two stages, and
 * registers the user through ServerCommands on a background task. Empty-field checks run when the
 * register button is pressed, and MyInfoWatcher also applies them as the user types, toggling a
 * field's red error state. The remaining rules (terms box, matching passwords, length and content)
 * live in validatesRegisterForm and report through showMessage. DoRegister calls the server,
 * stores the credentials on success and hands the result to the UI thread, where a timed message
 * is shown; after a success, LoginScreen is started when the message period ends. The shared
 * Handler carries both delayed actions and is cleared in onDestroy.
 */
package com.callarix;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import ar.com.callarix.R;

import com.teldenex.snitch.Event;
import com.teldenex.snitch.Snitch;
import com.callarix.async.ApiTask;
import com.callarix.comm.Register;
import com.callarix.comm.ServerCommands;
import com.callarix.util.MPrefs;

import java.util.regex.Pattern;

/**
 * 
 * 
 * RegisterScreen
 * 
 * Register a new user.
 * 
 */

public class RegisterScreen extends Activity {
	public static final String TAG = "RegisterScreen";

	/**
	 * Milliseconds a message banner stays visible; also the delay before LoginScreen is started
	 * after a successful registration.
	 */
	public static final int SHOW_MESSAGE_DURATION = 12000;

	/**
	 * Holds the task started by the most recent valid submit; each valid submit creates a new one.
	 */
	private DoRegister asyncDoRegister = null;

	private static final Pattern UPPER_CASE = Pattern.compile("\\p{Lu}");
	private static final Pattern LOWER_CASE = Pattern.compile("\\p{Ll}");
	private static final Pattern DECIMAL_DIGIT = Pattern.compile("\\p{Nd}");
	/**
	 * Matches a run of ASCII letters with an optional trailing dot, so a single letter a-z or A-Z
	 * anywhere in the password satisfies containsLetters; accented letters do not count.
	 */
	private static final Pattern LETTER = Pattern.compile("[a-zA-Z]+\\.?");

	private Handler mHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_screen);

		// Created before makeUI, so any message or delayed action posted later has a Handler on
		// the thread running onCreate.
		mHandler = new Handler();
		// Keeps the soft keyboard hidden when the window gains focus, so the form opens without
		// the keyboard covering it.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		makeUI();
		applyTextWatcher();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending banner hide and any pending LoginScreen start, so neither runs after
		// the activity is destroyed.
		mHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Only the email and both password fields get watchers; the name fields are not checked for
	 * emptiness anywhere in this class.
	 */
	protected void applyTextWatcher() {
		TextWatcher watcher = new MyInfoWatcher(((EditText) findViewById(R.id.etEmail)),
				(TextView) findViewById(R.id.tvEmailError));
		((EditText) findViewById(R.id.etEmail)).addTextChangedListener(watcher);

		watcher = new MyInfoWatcher(((EditText) findViewById(R.id.etPassword1)),
				(TextView) findViewById(R.id.tvPassword1Error));
		((EditText) findViewById(R.id.etPassword1)).addTextChangedListener(watcher);

		watcher = new MyInfoWatcher(((EditText) findViewById(R.id.etPassword2)),
				(TextView) findViewById(R.id.tvPassword2Error));
		((EditText) findViewById(R.id.etPassword2)).addTextChangedListener(watcher);

	}

	public void toggleMessage(boolean bShow) {

		if (bShow) {
			findViewById(R.id.llFreeNumberEmptyItem).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.llFreeNumberEmptyItem).setVisibility(View.GONE);
		}
		return;
	}

	public void showMessage(final String sMessage) {

		// Wrapped in runOnUiThread so it can be called from any thread; it sets the text, shows
		// the banner and schedules the banner's hide after SHOW_MESSAGE_DURATION.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				((TextView) findViewById(R.id.tvFreeNumbersEmpty)).setText(sMessage);
				toggleMessage(true);
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						toggleMessage(false);
					}
				}, SHOW_MESSAGE_DURATION);
			}
		});

	}

	/**
	 * Switches a field between two states: the red error background with its error label visible,
	 * or the normal background with the label removed from layout.
	 */
	protected void showError(EditText et, TextView tv, boolean bShow) {
		if (bShow) {
			et.setBackgroundResource(R.drawable.rounded_corners_red_error);
			tv.setVisibility(View.VISIBLE);
		} else {
			et.setBackgroundResource(R.drawable.edit_text_smallestier);
			tv.setVisibility(View.GONE);
		}
	}

	/**
	 * Re-evaluates a field after every edit: empty text turns it red, and any character restores
	 * it. For example, typing one letter into a red email field hides its error label.
	 */
	public class MyInfoWatcher implements TextWatcher {
		EditText mField = null;
		TextView mFieldError = null;

		public MyInfoWatcher(EditText et, TextView tv) {
			this.mField = et;
			this.mFieldError = tv;
		}

		@Override
		public void afterTextChanged(Editable s) {
			boolean error = false;
			if (mField.getText().toString().length() <= 0) {
				error = true;
			}
			showError(mField, mFieldError, error);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}
	}

	/**
	 * Opens the fixed terms page with an ACTION_VIEW intent, so whichever installed app handles
	 * the URL shows it.
	 */
	private void launchWebsiteTermsAndContidions() {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW);

		ServerCommands.getInstance();
		String url = "http://www.carrier.example/avisos-legales/terms/";

		browserIntent.setData(Uri.parse(url));
		startActivity(browserIntent);
	}

	private void makeUI() {
		MPrefs mpref = new MPrefs(this);

		TextView tv = (TextView) findViewById(R.id.tvWelcome);
		mpref.setFont(tv, true);

		tv = (TextView) findViewById(R.id.tvEmailError);
		mpref.setFont(tv, true);

		tv = (TextView) findViewById(R.id.tvPassword1Error);
		mpref.setFont(tv, true);

		tv = (TextView) findViewById(R.id.tvPassword2Error);
		mpref.setFont(tv, true);

		tv = (TextView) findViewById(R.id.etFirstname);
		mpref.setFont(tv);

		tv = (TextView) findViewById(R.id.etLastname);
		mpref.setFont(tv);

		tv = (TextView) findViewById(R.id.etEmail);
		mpref.setFont(tv);

		tv = (TextView) findViewById(R.id.etPassword1);
		mpref.setFont(tv);

		tv = (TextView) findViewById(R.id.etPassword2);
		mpref.setFont(tv);

		tv = (TextView) findViewById(R.id.tvLinkAcceptTerms);
		mpref.setFont(tv, false);
		findViewById(R.id.tvLinkAcceptTerms).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						launchWebsiteTermsAndContidions();
					}
		});

		tv = (TextView) findViewById(R.id.btnCancel);
		mpref.setFont(tv, true);
		// The cancel button is given a font but is then removed from layout.
		findViewById(R.id.btnCancel).setVisibility(View.GONE);

		tv = (TextView) findViewById(R.id.btnRegister);
		mpref.setFont(tv, true);
		findViewById(R.id.btnRegister).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean username_error = false;
				boolean email_error = false;
				boolean password1_error = false;
				boolean password2_error = false;

				String email = ((TextView) findViewById(R.id.etEmail)).getText().toString();
				String password1 = ((TextView) findViewById(R.id.etPassword1)).getText().toString();
				String password2 = ((TextView) findViewById(R.id.etPassword2)).getText().toString();
				// Empty fields
				if (email.equals("")) {
					email_error = true;
					showError((EditText) findViewById(R.id.etEmail),
							(TextView) findViewById(R.id.tvEmailError), true);
				}
				if (password1.equals("")) {
					password1_error = true;
					showError((EditText) findViewById(R.id.etPassword1), 
							(TextView) findViewById(R.id.tvPassword1Error), true);
				}
				if (password2.equals("")) {
					password2_error = true;
					showError((EditText) findViewById(R.id.etPassword2),
							(TextView) findViewById(R.id.tvPassword2Error), true);
				}

				// Only emptiness is checked here; the terms box, password match and password rules
				// are checked afterwards in validatesRegisterForm, called from doRegister.
				if (username_error || email_error || password1_error || password2_error) {
					// Do nothing
				} else
				// Can proceed
				{
					doRegister();
				}
			}
		});
		
		// The checkbox text turns black when checked and red when cleared as a visual cue; whether
		// it is checked is read again in doRegister.
		CheckBox cb = (CheckBox) findViewById(R.id.cbAccept);
		
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					((CheckBox) findViewById(R.id.cbAccept)).setTextColor(Color
							.parseColor("#000000"));
				} else {
					((CheckBox) findViewById(R.id.cbAccept)).setTextColor(Color
							.parseColor("#ff0000"));
				}
			}
		});

	}

	public void showRegisterSuccess(String sSuccessMessage) {
		// Replaces the whole layout, so the views set up in makeUI no longer exist after this
		// call; the new button only closes this activity.
		setContentView(R.layout.register_success);
		((TextView) findViewById(R.id.tvRegisterSuccess)).setText(sSuccessMessage);

		findViewById(R.id.btnLoginScreen).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();

			}
		});
	}

	private boolean containsDigit(String password) {
		return DECIMAL_DIGIT.matcher(password).find();
	}

	private boolean containsUpperCase(String password) {
		return UPPER_CASE.matcher(password).find();
	}

	private boolean containsLowerCase(String password) {
		return LOWER_CASE.matcher(password).find();
	}

	private boolean containsLetters(String password) {
		return LETTER.matcher(password).find();
	}

	/**
	 * True when the password has at least one decimal digit and at least one ASCII letter. For
	 * example, "abc123" passes, while "123456" and "abcdef" fail; letter case is not checked.
	 */
	public boolean isValidPassword(String password) {
		return containsDigit(password) && containsLetters(password);
	}

	/**
	 * Expects s[0] and s[1] to be the two password entries. Rules are checked in order and only
	 * the first failure is reported: unchecked terms box, then mismatched passwords, then a length
	 * outside 6..20 or a failed isValidPassword. For example, "abc12" in both fields with the box
	 * checked fails on length 5 and shows the size message; returns true only when every rule
	 * passes.
	 */
	private boolean validatesRegisterForm(boolean bCbox, String... s) {
		boolean r = false;

		String sPassword1 = s[0];
		String sPassword2 = s[1];

		if (!bCbox) {
			showMessage(getResources().getString(R.string.register_screen_not_check_terms_and_conditions_box));

		} else if (!sPassword1.equals(sPassword2)) {
			showMessage(getResources().getString(R.string.register_screen_passwords_do_not_coincide));

		} else if (sPassword1.length() < 6 || sPassword1.length() > 20 || !isValidPassword(sPassword1)) {
			showMessage(getResources().getString(R.string.register_screen_passwords_size_or_equal_username));
		}

		else {
			r = true;
		}
		return r;
	}

	/**
	 * Try to register the user with the elements on the xml
	 */
	private void doRegister() {
		String sFirstName;
		String sLastName;
		String sPassword;
		String sEmail;
		String sPassword2;

	
		sFirstName = ((EditText)  findViewById(R.id.etFirstname)).getText().toString();
		sLastName  = ((EditText)  findViewById(R.id.etLastname)).getText().toString();
		sEmail     = ((EditText)  findViewById(R.id.etEmail)).getText().toString();
		sPassword  = ((EditText)  findViewById(R.id.etPassword1)).getText().toString();
		sPassword2 = ((EditText)  findViewById(R.id.etPassword2)).getText().toString();
		CheckBox cb = ((CheckBox) findViewById(R.id.cbAccept));

		// First and last name are passed through unchecked; a task starts only when
		// validatesRegisterForm accepts the form.
		if (validatesRegisterForm(cb.isChecked(), sPassword, sPassword2)) {

			asyncDoRegister = new DoRegister();
			// This activity is passed as the context; doInBackground later casts it to
			// RegisterScreen for analytics, so the context must be a RegisterScreen.
			asyncDoRegister.setParams(this, sFirstName, sLastName, 
					sPassword, sPassword2, sEmail);
			asyncDoRegister.setContext(this);
			asyncDoRegister.execute();

		}

	}

	/**
	 * Calls register off the UI thread, then posts the user-facing outcome back with
	 * runOnUiThread.
	 */
	private class DoRegister extends ApiTask<Void, Void, Void> {
		private Register mReg = null;
		private Dialog mDialog = null;
		private Context mContext = null;
		
    	private String mFirstName  = null;
    	private String mLastName   = null;
    	private String mEmail      = null;
    	private String mPassword   = null;
    	private String mPassword2  = null;
    	
    	
		public void setParams(Context ctx, String firstname, String lastname,String pass1, String pass2, String email) {
			mContext   = ctx;
			
			mFirstName = firstname;
			mLastName  = lastname;
			mEmail     = email;
			mPassword  = pass1;
			mPassword2 = pass2;
		}

		@Override
		protected Void doInBackground(Void... v) {

			// This is done in background thread
			mReg = ServerCommands.getInstance().register(
					mFirstName,
					mLastName,
					mEmail,
					mPassword,
					mPassword2);

			// A 400 status shows the server's validation message; any other error shows the
			// message that getMessage builds with the context. In both cases the attempt is
			// tracked as "Fail".
			if (mReg.isError()) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (mReg.getStatusCode() == 400) {
							//validation errors only
							handleFailureMessage(mReg.getValidationMessage());
						} else {
							handleFailureMessage(mReg.getMessage(mContext));
						}
					}
				});

				((RegisterScreen) mContext).trackAnalytics("Fail");
			} else {
				((RegisterScreen) mContext).trackAnalytics("Success");
				// On success the email and password are stored through MPrefs before the success
				// message is posted.
				MPrefs mpref = new MPrefs(mContext);
				// Save the data
				mpref.setUsernameAndPass(mEmail, mPassword, true);				
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Show message
						handleSuccessMessage(mContext.getString(R.string.register_screen_local_success_message));
					}
				});
			}
			// The result type is Void, so all outcome handling happens inside this method rather
			// than in a completion callback.
			return null;
		}

	}

	public void handleFailureMessage(String sFailureMessage) {
		showMessage(sFailureMessage);
	}

	public void handleSuccessMessage(String sSuccessMessage) {
		showMessage(sSuccessMessage);
		
		// LoginScreen starts after the same SHOW_MESSAGE_DURATION as the banner, so the message
		// stays readable for its full time first; onDestroy cancels the start if the activity goes
		// away.
		final Intent i = new Intent(this, LoginScreen.class);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(i);
			}
		}, SHOW_MESSAGE_DURATION);
		
	}

	public void trackAnalytics(String status) {
		// The outcome is carried only in the label, "Success" or "Fail"; the event status SUCCESS
		// and the value 0.0 are passed in both cases.
		Snitch.getInstance().trackEvent("UserAuth",
				"Registration",
				status,
				0.0,
				Event.EventStatus.SUCCESS,
				Event.EventOrigin.UI);
	}
}
