/*
 * Lets a user ask for a password reset by entering a username and the text shown in a captcha
 * image. onCreate fetches the captcha with a DoGetCaptcha task, which shows the base64 JPEG in a
 * WebView. The send button requires both boxes to be filled, then starts DoResetPassword and
 * fetches a fresh captcha. That task clears the captcha box, shows the server message in a banner
 * and, on success, stores the username and closes the screen after SHOW_MESSAGE_DURATION.
 * Background tasks change views only through runOnUiThread or mHandler. DoForgotName works the
 * same way but opens LoginScreen at once on success.
 */
package com.callarix;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import ar.com.callarix.R;

import com.callarix.async.ApiTask;
import com.callarix.comm.ForgotName;
import com.callarix.comm.GetCaptcha;
import com.callarix.comm.ResetPassword;
import com.callarix.comm.ServerCommands;
import com.callarix.util.MPrefs;

public class RegisterCaptchaScreen extends Activity {
	
	public static final 	String TAG = RegisterCaptchaScreen.class.getSimpleName();
	/**
	 * Points to the most recent captcha task; each doGetCaptcha call replaces it.
	 */
	public DoGetCaptcha 	asyncDoGetCaptcha = null;
	/**
	 * Assigned in loadCaptcha when the first image arrives.
	 */
	public WebView 			mWebView = null;
	/**
	 * Created in setupXmlElements on the UI thread, so runnables the reset task posts from its
	 * background thread run on the UI thread.
	 */
	private Handler			mHandler;
	
	public Context mContext = null;
	/**
	 * In milliseconds; used both for how long the banner stays and for the wait before the screen
	 * closes after a successful reset.
	 */
	public static final int SHOW_MESSAGE_DURATION = 8000; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.register_captcha_screen);
		overridePendingTransition(R.anim.right_slide_in,R.anim.fade_out);
		mContext = this;

		RegisterCaptchaScreen.this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);   
		
		// setupXmlElements must run before any reset task, because it creates mHandler;
		// doGetCaptcha needs mContext, which is set above.
		setupXmlElements();
		applyTextWatcher();
		
		doGetCaptcha(this);
		
              
	}
	
		
	@Override
	public void onResume() {
		super.onResume();
	}
	
	public void setupXmlElements(){
		
		MPrefs mp = new MPrefs(this);
		// tvFreeNumbersEmpty is the banner text that showMessage fills.
		mp.setFont( (TextView)findViewById(R.id.tvFreeNumbersEmpty), false);
        
		// Initialize user interface elements.
        mHandler = new Handler();
		
		mp.setFont( (TextView)findViewById(R.id.tvText1), true);
		mp.setFont( (TextView)findViewById(R.id.tvText2), true);
		mp.setFont( (TextView)findViewById(R.id.editTextEmail));
		mp.setFont( (TextView)findViewById(R.id.tvUsernameError), true);
		mp.setFont( (TextView)findViewById(R.id.etPassword));
		mp.setFont( (TextView)findViewById(R.id.tvPasswordError), true);
		mp.setFont( (TextView)findViewById(R.id.btnEnviar), true);
		
		
		// Clearing the captcha box fires its watcher, which marks the now-empty box as an error
		// while the new image loads.
		findViewById(R.id.btnCaptchaRefresh).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				((EditText)findViewById(R.id.etPassword)).setText("");
				doGetCaptcha(mContext);
			}
		});
		
		
		// Both boxes are checked before deciding, so both errors can show at once; only an exact
		// "" counts as empty, so a box holding only spaces passes.
		findViewById(R.id.btnEnviar).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				
				String myUsername = ((TextView)findViewById(R.id.editTextEmail)).getText().toString();
				boolean isUserNameError = false;				
				String myPass	= ((TextView)findViewById(R.id.etPassword)).getText().toString();
				boolean isPassError = false;
				
				if(myUsername.equals("")) {
					showError(
							(EditText)findViewById(R.id.editTextEmail),
							(TextView)findViewById(R.id.tvUsernameError),
							true);
					isUserNameError = true;
				}
								
				if(myPass.equals("")) {
					showError(
							(EditText)findViewById(R.id.etPassword),
							(TextView)findViewById(R.id.tvPasswordError),
							true);
					isPassError = true;
				}				
				
				if(!isUserNameError && !isPassError ){
					DoResetPassword task = new DoResetPassword();
					task.setContext(mContext);
					task.setParams(myUsername, myPass);
					task.execute();
					
					// The new captcha is requested right after the reset request starts, so the
					// image changes whatever the reset outcome.
					doGetCaptcha(mContext);
				}
				
			}
		});
		
	}
		
	/**
	 * Each box gets its own watcher, tied to that box's error label.
	 */
	protected void applyTextWatcher() {
		MyInfoWatcher myWatcher = new MyInfoWatcher(
				(EditText)findViewById(R.id.editTextEmail),
				(TextView)findViewById(R.id.tvUsernameError));
		((EditText)findViewById(R.id.editTextEmail)).addTextChangedListener(myWatcher);
		
		myWatcher = new MyInfoWatcher(
				(EditText)findViewById(R.id.etPassword),
				(TextView)findViewById(R.id.tvPasswordError));
		((EditText)findViewById(R.id.etPassword)).addTextChangedListener(myWatcher);
	}
	
	/**
	 * The true branch turns the box red and shows the label; false restores the normal background
	 * and sets the label GONE.
	 */
	protected void showError(EditText etBox, TextView tvError, boolean show) {
		if(show) {
			etBox.setBackgroundResource(R.drawable.rounded_corners_red_error);
			tvError.setVisibility(View.VISIBLE);
		} else {
			etBox.setBackgroundResource(R.drawable.edit_text_smallestier);
			tvError.setVisibility(View.GONE);
		}
	}

	// Internal classes -----------------------------------------------------------------------------------------    

	public class MyInfoWatcher implements TextWatcher {

		/**
		 * The box whose text decides the error state, and the label shown or hidden with it.
		 */
		EditText mField = null;
		TextView mFieldError = null;
		
		/**
		 * Holds the box being watched, the username or the captcha box, and its error label.
		 */
		public MyInfoWatcher(EditText field, TextView fieldError) {
			super();
			mField = field;
			mFieldError = fieldError;
		}

		@Override
		public void afterTextChanged(Editable s) {
			System.err.println("afterTextChanged: "+mField.getText().toString());
			// An empty box shows the error and any text at all hides it, so errors clear as soon
			// as the user types.
			boolean show = (mField.getText().toString().length() <= 0);
			showError(mField, mFieldError, show);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	}

	/**
	 * Each call starts a new task; earlier ones are left running.
	 */
	public void doGetCaptcha(Context c) {
		
		asyncDoGetCaptcha = new DoGetCaptcha();
		asyncDoGetCaptcha.setContext(c);
		asyncDoGetCaptcha.execute();
	}
	
	public class DoGetCaptcha extends ApiTask<Void, Void, Void> {

		private Dialog mDialog = null;
		
		@Override
		protected Void doInBackground(Void... v) {
			
			GetCaptcha gc = ServerCommands.getInstance().getCaptchaJPG();
			
			// A connection error and an empty base64 string both end in the error dialog.
			if (gc.isConnectionError()) {
				doShowErrorDialog(true);
			} else {
				String result = gc.getStringBase64();
				Log.d("__SHOW BASE64__", result); 
				
				if(!"".equals(result)) {
				loadCaptcha(result);
				} else {
					doShowErrorDialog(true);
				}
				
			}
			
			return null;
			
		}
		
	}
	
	/**
	 * Embeds the base64 text in a JPEG data URI inside an img tag and loads it with a null base
	 * URL; it runs on the UI thread because the task calls it from the background.
	 */
	public void loadCaptcha(final String image64) {
		
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				String pageData =
						"<img src=\"data:image/jpeg;base64,"+
						image64 +"\" />";
				
			    mWebView = (WebView) findViewById(R.id.webview);
			    mWebView.loadDataWithBaseURL(null, pageData, "text/html", null, null);
			}
		});
	}
	
	/**
	 * setParams must run before execute; the fields start as "" so an unset task sends empty
	 * strings.
	 */
	public class DoResetPassword extends ApiTask<Void, Void, Void> {

        private String mEmail = "";
        private String mCaptcha = "";
        
        public void setParams(String username, String captchaText) {
            mEmail = username;
            mCaptcha = captchaText;
        }
        
        @Override
        protected Void doInBackground(Void... v) {
        	
        	final ResetPassword resetPassword = ServerCommands.getInstance().resetpassword(mEmail, mCaptcha);

        	// The captcha box is cleared before the result is checked, so every attempt needs the
        	// text of the next image.
        	clearCaptchaBox();
        	
        	if (resetPassword.isConnectionError()) {
            	doShowErrorDialog(true); 
            } else {
                showMessage( resetPassword.getMessage(mContext) );
                // The delay matches the banner time, so on success the screen closes as the banner
                // hides; the status is checked inside the runnable, and on failure the screen
                // stays open.
                mHandler.postDelayed( new Runnable() {
                    @Override
                    public void run() {
                        if (resetPassword.getStatus()) {
                            MPrefs mp = new MPrefs(mContext);
                            // Keeps the username for the next login with an empty password.
                            mp.setUsernameAndPass(mEmail, "", true);
                            // The server message is stored in the static
                            // ServerCommands.LOGIN_MESSAGE before the screen closes.
                            ServerCommands.LOGIN_MESSAGE = resetPassword.getMessage(mContext);
                            RegisterCaptchaScreen.this.finish();
                        } 
                    }
                }, SHOW_MESSAGE_DURATION);
            }
            
            return null;
        }
        
    }
	
	public void toggleMessage(boolean show) {
		if(show){
			findViewById(R.id.llFreeNumberEmptyItem).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.llFreeNumberEmptyItem).setVisibility(View.GONE);
		}		
	}
	
	//------------------------
	
	public void showMessage(final String message) {
		
		// The Handler is created inside this UI-thread runnable, so the delayed hide also runs on
		// the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				((TextView)findViewById(R.id.tvFreeNumbersEmpty)).setText( message );
				toggleMessage(true);
				
				// delay the message dismiss
				new Handler().postDelayed( new Runnable() {
	                public void run() {
	                        toggleMessage(false);
	                }
	        }, SHOW_MESSAGE_DURATION);
			}
		});
	}
	
	//------------------------
	
	// Internal classes -----------------------------------------------------------------------------------------

    public class DoForgotName extends ApiTask<Void, Void, Void> {

        private String mEmail = "";
        private String mCaptcha = "";
        
        public void setParams(String username, String captchaText) {
            mEmail = username;
            mCaptcha = captchaText;
        }
        
        @Override
        protected Void doInBackground(Void... v) {
        	
        	ForgotName forgotName = ServerCommands.getInstance().forgotname(mEmail, mCaptcha);
        	
        	clearCaptchaBox();
        	
            if (forgotName.isConnectionError()) {
            	clearCaptchaBox();
            	doShowErrorDialog(true); 
            } else {
            	
            	// Unlike DoResetPassword, a successful result opens LoginScreen and finishes this
            	// screen right away, without waiting for the banner time.
            	showMessage( forgotName.getMessage(mContext) );
            	if ( forgotName.getStatus() ) {
            		ServerCommands.LOGIN_MESSAGE = forgotName.getMessage(mContext); 
            		Intent i = new Intent(mContext, LoginScreen.class);
            		startActivity(i);            		
            		RegisterCaptchaScreen.this.finish();
            	} 
                
            }
            
            return null;
        }
        
    }
    
	/**
	 * Both steps run on the UI thread, because the tasks call this from their background threads.
	 */
	protected void clearCaptchaBox() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				((EditText)findViewById(R.id.etPassword)).setText("");
				// Emptying the box fires its watcher, which shows the error; this call runs
				// afterwards and hides it again, so the order of these two steps matters.
				showError(
						(EditText)findViewById(R.id.etPassword),
						(TextView)findViewById(R.id.tvPasswordError),
						false);
			}
		});
	}
	
}
