/*
 * Runs the sign-in screen: it fills the fields from stored preferences, checks both fields on
 * every edit and on the login button, and sends the credentials to the server in a background task
 * that picks the next screen. onCreate looks up the views before onResume writes into them.
 * Messages come from the launching intent, from a static field on ServerCommands, or from the
 * application's relogin flag. In the relogin case the screen taps its own login button after a
 * delay. The stored username and password in MPrefs are shared by the checkbox listener, onResume
 * and the login task.
 */
package com.callarix;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import ar.com.callarix.R;

import com.teldenex.snitch.Event;
import com.teldenex.snitch.Snitch;
import com.callarix.app.MovistarApp;
import com.callarix.async.ApiTask;
import com.callarix.comm.Account;
import com.callarix.comm.Login;
import com.callarix.comm.ServerCommands;
import com.callarix.tma.activity.Html5LoginWebViewActivity;
import com.callarix.util.MPrefs;


public class LoginScreen extends MasterActivity {

	public static final String TAG = "LoginScreen";
	public static final String SESSION_EXTRA = "session_extra";
	public static final String MESSAGE_EXTRA = "message_extra";
	/**
	 * Milliseconds a message stays visible before showMessage hides it. The relogin delay of 3500
	 * ms is half of this, so the automatic login click happens while the relogin message is still
	 * shown.
	 */
	public static final int SHOW_MESSAGE_DURATION = 7000;
	public static final int SHOW_MESSAGE_NEED_RELOGIN_DURATION = 3500;

	private TextView mPasswordErrorTv;
	private TextView mUserNameErrorTv;
	private EditText mUsernameEt = null;
	private EditText mPasswordEt = null;
	private CheckBox saveLoginInfo;
	/**
	 * Looked up with the same view id as saveLoginInfo, so both fields refer to one checkbox; cb
	 * carries the listener and the state set in onResume.
	 */
	private CheckBox cb;
	private Handler mHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_screen);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Created on the main thread, so runnables posted to it run there; onPause removes
		// everything still queued on it.
		mHandler = new Handler();
		// Must run before applyTextWatcher, which adds listeners to the edit texts that this call
		// looks up.
		setupXmlElements();
		applyTextWatcher();
	}

	/**
	 * Shows a one-shot message left in ServerCommands.LOGIN_MESSAGE, then nulls it so a later
	 * resume does not show it again.
	 */
	private void showMessageIfExists() {
		if (ServerCommands.LOGIN_MESSAGE != null) {
			showMessage(ServerCommands.LOGIN_MESSAGE);
			ServerCommands.LOGIN_MESSAGE = null;
		}

	}

	@Override
	public void onResume() {
		super.onResume();

		MPrefs mp = new MPrefs(this);
		// The username and password checks each set the checkbox, and the password check runs
		// second, so the box ends checked only if a password is stored; for example, a saved
		// username with an empty password ends unchecked.
		if(!( mp.getUsername() == null || mp.getUsername().equals("") )){
			mUsernameEt.setText(mp.getUsername());
			cb.setChecked(true);
		}else {
			cb.setChecked(false);
		}
		if(!( mp.getPassword() == null || mp.getPassword().equals(""))){
			mPasswordEt.setText(mp.getPassword());
			cb.setChecked(true);
		}else {
			// Changing the box to unchecked fires its listener, which also erases the stored
			// username and password. In the example above the username just restored into the
			// field is erased from preferences too.
			cb.setChecked(false);
		}

		// Both calls write the same text view, so when several messages exist the last one shown
		// stays visible.
		checkExpired();
		showMessageIfExists();

		final MovistarApp app = (MovistarApp) getApplicationContext();
		// Shows the relogin message, then after 3500 ms taps login using the fields just filled
		// from preferences, so the same checks and login task run as for a user tap.
		if (app != null && app.isNeedToPerformRelogin()) {
			Log.d("PERFORM THE RELOGIN", "PERFORM THE RELOGIN");
			// display message
			showMessage(app.getAssociateLineReloginSuccesMessage());
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The flag is cleared before the click, so a later onResume does not start a
					// second automatic login.
					app.setAssociateLineReloginSuccesMessage("");
					app.setNeedToPerformRelogin(false);
					Button btnLogin = (Button) findViewById(R.id.btnLogin);
					btnLogin.performClick();
				}
			}, SHOW_MESSAGE_NEED_RELOGIN_DURATION);
		}
	}

	/**
	 * Each edit re-checks its own field, so the error appears as soon as the last character is
	 * deleted and clears as soon as one is typed.
	 */
	protected void applyTextWatcher() {
		mUsernameEt.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				showErrorIfBlank(mUsernameEt,mUserNameErrorTv, s.toString());
			}
		});
		mPasswordEt.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				showErrorIfBlank(mPasswordEt,mPasswordErrorTv, s.toString());
			}
		});		
	}  
	/**
	 * Switches the field background and its error label together. Only an exactly empty string
	 * counts as blank, so spaces pass here even though they are trimmed before sending.
	 */
	private void showErrorIfBlank(View editText , View textView, String s){

		if (s.equals("")){ 
			editText.setBackgroundResource(R.drawable.rounded_corners_red_error);
			textView.setVisibility(View.VISIBLE);
		} else {
			editText.setBackgroundResource(R.drawable.edit_text_smallestier);
			textView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// the pending relogin is posted again by onResume while it is still needed
		mHandler.removeCallbacksAndMessages(null);
	}

	public void toggleMessage(boolean show) {
		if (show)
			findViewById(R.id.llFreeNumberEmptyItem).setVisibility(View.VISIBLE);
		else
			findViewById(R.id.llFreeNumberEmptyItem).setVisibility(View.GONE);
	}

	/**
	 * When both extras are present, the expiry text is shown first and then replaced by
	 * MESSAGE_EXTRA, because both use one text view.
	 */
	private void checkExpired() {
		Bundle bundle = getIntent().getExtras();

		if (bundle != null) {
			String s = bundle.getString(SESSION_EXTRA);
			if (s != null)
				showMessage(getResources().getString(R.string.session_has_expired));
			if (bundle.getString(MESSAGE_EXTRA) != null)
				showMessage(bundle.getString(MESSAGE_EXTRA));
		}
	}

	/**
	 * Can be called from any thread because the view work is posted to the UI thread; the login
	 * task calls it from doInBackground.
	 */
	public void showMessage(final String message) {

		System.err.println("LoginScreen - in showMessage()");
		runOnUiThread(new Runnable() {
			public void run() {
				((TextView)findViewById(R.id.tvFreeNumbersEmpty)).setText(message);
				toggleMessage(true);
				// Hide the message again after the duration
				new Handler().postDelayed(new Runnable(){
					public void run() {
						toggleMessage(false);	
					}
				},SHOW_MESSAGE_DURATION);
			}
		});

	}

	private void setupXmlElements() {
		//set on help click listener
		findViewById(R.id.tvHelp).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(LoginScreen.this,RegisterCaptchaScreen.class);
				startActivity(i);
				overridePendingTransition(R.anim.right_slide_in, R.anim.fade_out);
			}
		});
		mUsernameEt = (EditText) findViewById(R.id.etUsername);
		mPasswordEt = (EditText) findViewById(R.id.etPassword);
		mPasswordErrorTv = (TextView) findViewById(R.id.tvPasswordError);
		mUserNameErrorTv = (TextView) findViewById(R.id.tvUsernameError);
		saveLoginInfo = (CheckBox) findViewById(R.id.cbSaveLoginInfo);

		//set on login click listener
		final Button b = (Button) findViewById(R.id.btnLogin);
		// Each field is checked on its own so that both errors can show at once, and the login
		// starts only when neither field is empty. The username goes to the analytics global
		// parameters before the check, even when it is empty.
		b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String username = mUsernameEt.getText().toString();
				boolean usernameErr = false;
				String password = mPasswordEt.getText().toString();
				boolean passErr = false;
				Snitch.getInstance().setGlobalParameter("username", username);
				if (username.equals("")){
					showErrorIfBlank(mUsernameEt , mUserNameErrorTv, username);
					usernameErr = true;
				}
				if (password.equals("")){
					showErrorIfBlank(mPasswordEt, mPasswordErrorTv, password);
					passErr = true;
				}
				if (!usernameErr && !passErr)
					doLoginNew();

			}
		});
		findViewById(R.id.btnRegister).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(LoginScreen.this,RegisterScreen.class);
				startActivity(i);
				overridePendingTransition(R.anim.right_slide_in, R.anim.fade_out);
			}
		});

		cb = (CheckBox) findViewById(R.id.cbSaveLoginInfo);  
		// guardar siempre la info ingresada
		new MPrefs(LoginScreen.this).setRememberLogin(true);
		// Unchecking erases the stored username and password at once, not only the remember flag.
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				System.err.println("LoginScreen onCheckedChanged:" + isChecked);
				MPrefs mp = new MPrefs(LoginScreen.this);
				if (!isChecked) {
					mp.setUsername("");
					mp.setPassword("");
				}

				mp.setRememberLogin(isChecked);
			}
		});

		MPrefs mp = new MPrefs(LoginScreen.this);
		mp.setFont((TextView) findViewById(R.id.tvWelcome), true);
		mp.setFont(mUsernameEt);
		mp.setFont(mPasswordEt);
		mp.setFont(mUserNameErrorTv, true);
		mp.setFont(mPasswordErrorTv, true);
		mp.setFont((TextView) findViewById(R.id.tvHelp), false);
		mp.setFont((TextView) findViewById(R.id.cbSaveLoginInfo), false);
		mp.setFont((Button) findViewById(R.id.btnRegister), true);
		mp.setFont((Button) findViewById(R.id.btnLogin), true);
	}

	/**
	 * Background login: it writes the relogin credentials and calls the server. On success it
	 * stores the credentials and a timestamp and opens the next screen; on failure it reports the
	 * error.
	 */
	public class DoLoginNew extends ApiTask<Void, Void, Void> {

		private Dialog mDialog = null;
		private Login mLogin = null;
		private String mUsername = null;
		private String mPassword = null;
		private ServerCommands serverCmd =  ServerCommands.getInstance();

		public void setParams(String username, String password) {
			mUsername = username;
			mPassword = password;
		}


		@Override
		protected Void doInBackground(Void... v) {
			MPrefs mp = new MPrefs(mContext);

			// Cleared so that a null after the call means this attempt produced no login object;
			// the failure branch treats that as an internal server error.
			ServerCommands.LOGIN = null;
			// only the re-login fields (a retry reads them); the remembered ones once the server accepts
			mp.setReLoginUsername(mUsername);
			mp.setReLoginPassword(mPassword);
			mLogin = serverCmd.login(mUsername, mPassword);
			//do error handling
			String errorServerMessage = getResources().getString(R.string.server_error_message) + " " + getResources().getString(R.string.internal_server_error);
			if (mLogin != null && !mLogin.isError()) {
				mp.saveTimestamp();
				mp.setUsernameAndPass(mUsername, mPassword);
				trackLogin("Success", ServerCommands.ACCOUNT.pnt(), ServerCommands.ACCOUNT.getCurrentPhone());
				
				
				// The next screen is chosen in this order: password reset, then no lines, then the
				// web view for a migrated account with the credentials as extras, and otherwise
				// the home screen.
				Intent i;
				if (ServerCommands.LOGIN.getPasswordReset())
					i = new Intent(LoginScreen.this, PasswordResetScreen.class);
				else if (ServerCommands.LOGIN.getNoLines())
					i = new Intent(LoginScreen.this, NoLineScreen.class);
				else {
					if(mLogin.getAccount().getMigrated()){
						i  = new Intent(LoginScreen.this, Html5LoginWebViewActivity.class);
						i.putExtra(Html5LoginWebViewActivity.EXTRA_USERNAME, mUsername);
						i.putExtra(Html5LoginWebViewActivity.EXTRA_PASSWORD, mPassword);
					}else
						i = new Intent(getBaseContext(), HomeScreenWithNav.class);
				
				}
				startActivity(i);
				// Finishing removes the login screen, so pressing back from the next screen does
				// not return here.
				LoginScreen.this.finish();
				overridePendingTransition(R.anim.right_slide_in, R.anim.fade_out);
			} else{
				trackLogin("Fail", "Unknown", "Unknown");
				// There are three failure cases. No login object shows the generic
				// internal-server-error text in a dialog. Status 400 shows the server's message on
				// this screen. Any other status opens the connection error dialog with the
				// server's message.
				if (ServerCommands.LOGIN == null) {
					doShowErrorDialog(true);
					setFromLoginScreen(true);
					showConnectionError(errorServerMessage);
				} else if(mLogin.getStatusCode() == 400) {
					showMessage(mLogin.getMessage(mContext));
				} else {
					doShowErrorDialog(true);
					setFromLoginScreen(true);
					showConnectionError(ServerCommands.LOGIN.getMessage(mContext));
				}
			}
			return null;
		}	
	}

	/**
	 * A task whose only work is to show the connection error with no message.
	 */
	public class DoTestError extends ApiTask<Void, Void, Void> {



		@Override
		protected Void doInBackground(Void... v) { 
			showConnectionError();
			return null;
		}	
	}

	private void doLoginNew() { 
		DoLoginNew task = new DoLoginNew();
		// Both fields are trimmed before sending, so input of only spaces passes the button check
		// but reaches the task as an empty string.
		task.setParams(mUsernameEt.getText().toString().trim(), mPasswordEt.getText().toString().trim());
		task.setContext(this);
		task.execute();
	}

	public void clearLoginInfo() {
		// Acts only when the save box is unchecked. Focus is handed to the focusInterceptor layout
		// on the next UI pass. Emptying the fields fires the text watchers, so both error labels
		// appear.
		if (saveLoginInfo != null && !saveLoginInfo.isChecked()) {
			MPrefs mp = new MPrefs(this);
			mUsernameEt.clearFocus();
			mPasswordEt.clearFocus();
			final LinearLayout focusInterceptor = (LinearLayout) findViewById(R.id.focusInterceptor); 
			focusInterceptor.post(new Runnable() {
				public void run() {
					focusInterceptor.clearFocus();
					focusInterceptor.requestFocus();
				}
			});
			mUsernameEt.setText("");
			mPasswordEt.setText("");
			mp.setUsername("");
			mp.setPassword("");		
		}
	}

	// instrumentation code
	public static void trackLogin(String status, String phoneNumberType, String phoneNumber) {
		// The line type, mapped from the letter by Account.accountTypeFromLetter, and the line
		// number are set as global parameters before the event, so the event carries them. On
		// failure both arguments are "Unknown".
		Snitch.getInstance().setGlobalParameter("2", Account.accountTypeFromLetter(phoneNumberType));
		Snitch.getInstance().setGlobalParameter("lineNumber", phoneNumber);
		Snitch.getInstance().trackEvent("UserAuth", "Login", status, 0, Event.EventStatus.UNDEFINED, Event.EventOrigin.SERVER);
	}

}
