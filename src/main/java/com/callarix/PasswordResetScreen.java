/*
 * Lets a signed-in user replace a password by sending the old password and the new one twice to
 * the server. setupXmlElements fills the old password box from the re-login password in MPrefs and
 * wires the send button to doSetNewPassword. That method starts a background DoSetNewPassword
 * task. On a server error the task passes the returned validation to validate, which marks or
 * clears each box on the UI thread. On success the task stores the new password, records a
 * tracking event and starts a DoLoginNew task with the re-login username and the new password.
 */
package com.callarix;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import ar.com.callarix.R;

import com.teldenex.snitch.Event;
import com.teldenex.snitch.Snitch;
import com.callarix.async.ApiTask;
import com.callarix.comm.ServerCommands;
import com.callarix.comm.SetNewPassword;
import com.callarix.comm.SetNewPasswordValidation;
import com.callarix.util.MPrefs;

public class PasswordResetScreen extends LoginScreen {

	public static final String TAG = PasswordResetScreen.class.getSimpleName();
	
	/**
	 * Set to the activity in onCreate and null before that; the inner task builds its MPrefs and
	 * DoLoginNew from it.
	 */
	protected Context mContext = null;
	public static final int SHOW_MESSAGE_DURATION = 5000;
	
	public static final String TRACKER_EVENT_CATEGORY_TAG = "UserAuth";
	public static final String TRACKER_EVENT_ACTION_TAG = "PasswordReset";
	/**
	 * Sent unchanged as the event value in the success tracking call.
	 */
	public static final String TRACKER_EVENT_VALUE_SUCCESS_TAG = "Sucess";

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.password_reset_screen);
		mContext = this;

		// Keeps the on-screen keyboard hidden when the screen opens, until the user taps a box.
		PasswordResetScreen.this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);   
		
		// Must come after setContentView, because every view it touches is found by id in that
		// layout.
		setupXmlElements();
		
	}
	
	private void setupXmlElements(){
		
		MPrefs mp = new MPrefs(this);

		mp.setFont( (TextView)findViewById(R.id.tvPasswordResetHeader), true);
		mp.setFont( (TextView)findViewById(R.id.tvPasswordResetSubHeader), true);
		mp.setFont( (TextView)findViewById(R.id.btnEnviar), true);
		
		// The old password field is prefilled from the re-login password kept in memory. The log line
		// below prints only "***" or null, so the value itself is not logged.
		String oldPass = mp.getReLoginPassword();
		((EditText)findViewById(R.id.etPasswordOld)).setText(oldPass);
		System.err.println("getReLoginPassword(): "+(oldPass != null ? "***" : null));
		
		
		// No check happens on the device: empty or mismatched values go to the server, which
		// reports them back through the validation object.
		findViewById(R.id.btnEnviar).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				doSetNewPassword();
			}
		});
		
	}
	
	
	/**
	 * All three callbacks have empty bodies, so a box given this watcher behaves the same as one
	 * without it.
	 */
	private void setTextWatched(EditText et) {
		et.addTextChangedListener(new TextWatcher() {
			  
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
		
	}
	
	/**
	 * Overridden with an empty body, so any call that reaches clearLoginInfo on this screen clears
	 * nothing.
	 */
	@Override
	public void clearLoginInfo(){}
	
	/**
	 * Reads the boxes at the moment of the tap; an empty box gives "" rather than null.
	 */
	private void doSetNewPassword() {
		
		String old = ((EditText)findViewById(R.id.etPasswordOld)).getText().toString();
		String pass1 = ((EditText)findViewById(R.id.etPasswordNew)).getText().toString();
		String pass2 = ((EditText)findViewById(R.id.etPasswordNewRepeat)).getText().toString();

		DoSetNewPassword task = new DoSetNewPassword();
		task.setParams(old, pass1, pass2);
		task.setContext(this);
		task.execute();

	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
    /**
     * Called from the task's background thread, so the view changes are posted to the UI thread; v
     * is final so the Runnable can capture it.
     */
    private void validate(final SetNewPasswordValidation v)
    {
        runOnUiThread(new Runnable()
        {
            public void run()
            {    
            	System.err.println( "v.getTemporaryPassword(): "+v.getTemporaryPassword() );
            	System.err.println( "v.getNewPassword(): "+v.getNewPassword() );
            	System.err.println( "v.getNewPasswordRepeat(): "+v.getNewPasswordRepeat() );
            	
            	// Each box is handled on its own, so a message for one box leaves the other two
            	// shown normally.
            	setError(
    					(EditText)findViewById(R.id.etPasswordOld),
    					(TextView)findViewById(R.id.etPasswordOldError),
    					v.getTemporaryPassword());
            	
            	setError(
    					(EditText)findViewById(R.id.etPasswordNew),
    					(TextView)findViewById(R.id.etPasswordNewError),
    					v.getNewPassword());
            	
            	setError(
    					(EditText)findViewById(R.id.etPasswordNewRepeat),
    					(TextView)findViewById(R.id.etPasswordNewRepeatError),
    					v.getNewPasswordRepeat());
            	
            }
        });
    }
    
    
    /**
     * A null or "" message restores the normal background and sets the label GONE, so it takes no
     * space; any other text turns the box red and shows that text. For example, a response with
     * only a repeat-box message shows one red box, and the other two are cleared.
     */
    private void setError(EditText etBox, TextView tvError, String error) {
		
		if(error != null && !error.equals("")) {
			/*
			 * Habria que remarcar los edit text q tienen error
			 * y visualizar los mensajes de error.
			 */
			etBox.setBackgroundResource(R.drawable.rounded_corners_red_error);
			tvError.setVisibility(View.VISIBLE);
			tvError.setText(error);
			
		} else {
			etBox.setBackgroundResource(R.drawable.edit_text_smallestier);
			tvError.setVisibility(View.GONE);
		}
	}

	/**
	 * setParams must be called before execute, because doInBackground reads only these three
	 * fields.
	 */
	private class DoSetNewPassword extends ApiTask<Void, Void, Void> {

        private String mPasswordOld = null;
        private String mPasswordNew = null;
        private String mPasswordNewRepeat = null;
        
        private boolean mDoLogin = false;
        
        public void setParams(String passOld, String passNew, String passNewRepeat) {
            mPasswordOld = passOld;
            mPasswordNew = passNew;
            mPasswordNewRepeat = passNewRepeat;
        }

		    @Override
            protected Void doInBackground(Void... v) {
			
			ServerCommands server = ServerCommands.getInstance();
			// Runs in doInBackground, off the UI thread, with the three values exactly as typed.
			SetNewPassword snp = server.setnewpassword(mPasswordOld, mPasswordNew, mPasswordNewRepeat);
			
			// On error, nothing is stored and no login is started.
			if (snp.isError()) {
				PasswordResetScreen.this.validate( snp.getValidation() );
			} else {
				MPrefs mPrefs = new MPrefs(mContext);
				// The new password is saved before the follow-up login starts.
				mPrefs.setPassword(mPasswordNew);	
				
				Snitch.getInstance().trackEvent(TRACKER_EVENT_CATEGORY_TAG, TRACKER_EVENT_ACTION_TAG, TRACKER_EVENT_VALUE_SUCCESS_TAG, 0, Event.EventStatus.SUCCESS, Event.EventOrigin.UI);
	                                
                // The follow-up login is created and executed on the UI thread, with the stored
                // re-login username and the password the server just accepted.
                PasswordResetScreen.this.runOnUiThread(new Runnable() {
                                    public void run() {
                        
                        MPrefs mp = new MPrefs(mContext);
                        DoLoginNew task = new DoLoginNew();
                        task.setParams(mp.getReLoginUsername(), mPasswordNew );
                        task.setContext(mContext);
                	      task.execute();
                        }
                    });
			}
			

			// Both outcomes are delivered through validate or the login task, so the result is
			// always null.
			return null;
            
		}
		
	}
	
}
