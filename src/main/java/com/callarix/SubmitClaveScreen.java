/*
 * Lets the user type the clave received by SMS and submit it, then moves to the next screen.
 * onCreate reads an optional relogin flag from the launching intent, sets fonts on the views, and
 * has the send button start a SubmitPINTask that is given this activity and the entry field. The
 * activity implements the success and validation callbacks. handleSucess opens either the login
 * screen or the home screen, depending on that flag. showValidateErrorMessage shows the text in a
 * banner that a Handler hides after a delay.
 */
package com.callarix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import ar.com.callarix.R;

import com.callarix.app.MovistarApp;
import com.callarix.async.SubmitPINTask;
import com.callarix.interfaces.CommonValidation;
import com.callarix.interfaces.SuccessListener;
import com.callarix.util.MPrefs;

/**
 * Screen where the user enters the clave received by SMS and submits it.
 */
public class SubmitClaveScreen extends Activity implements CommonValidation, 
SuccessListener{
    
    /**
     * Intent extra key. When the value stored under it is 1, a successful submit forces a new
     * login instead of going to the home screen.
     */
    public static final String NEED_RELOGIN = "needRelogin";
    
    /**
     * Stays 0 when the extra is absent, so the default path after success is the home screen.
     */
    private int needRelogin;

        private TextView domicilioFacturaHeaderText;
    private TextView domicilioFacturaHeaderText2;
    private TextView tvRespectCase;
    private TextView tvClave;
    private Button btnEnviar;
    private EditText tvSmsClave;
    /**
     * Both values are in milliseconds: 8000 hides the banner after 8 seconds, and 999999 keeps it
     * for about 16.7 minutes.
     */
    private static final int SHOW_MESSAGE_DURATION = 8000;
    private static final int SHOW_MESSAGE_DURATION_LONG = 999999;
    private final Handler mHideHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gestiona_tu_linea_end_flow_screen);

        // getExtras returns null when the launching intent carried no extras, hence the null check
        // before containsKey.
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            if (extras.containsKey(NEED_RELOGIN)) {
                needRelogin = extras.getInt(NEED_RELOGIN);
            }
        }

        MPrefs mp = new MPrefs(this);

        domicilioFacturaHeaderText = (TextView) findViewById(R.id.domicilioFacturaHeaderText);
        mp.setFont(domicilioFacturaHeaderText, true);
        
        domicilioFacturaHeaderText2 = (TextView) findViewById(R.id.domicilioFacturaHeaderText2);
        mp.setFont(domicilioFacturaHeaderText2, true);

        tvClave = (TextView) findViewById(R.id.tvClave);
        mp.setFont(tvClave);
        
        tvSmsClave = (EditText) findViewById(R.id.tvSmsClave);
        mp.setFont(tvSmsClave);
        
        tvRespectCase = (TextView) findViewById(R.id.tvRespectCase);
        mp.setFont(tvRespectCase);
        
        btnEnviar = (Button) findViewById(R.id.btnEnviar);
        mp.setFont(btnEnviar, true);
        
        btnEnviar.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Each click builds a new task and passes the EditText itself rather than its
                // current text, along with the activity as both owner and context.
                SubmitPINTask task = new SubmitPINTask(SubmitClaveScreen.this, tvSmsClave);
                task.setContext(SubmitClaveScreen.this);
                task.execute();
            }

        });

    }

    /**
     * With needRelogin equal to 1, the message is stored on the application object together with a
     * relogin flag, and the login screen opens. Otherwise the message travels as an extra to the
     * home screen. Either way this activity finishes, so Back does not return to the clave entry.
     */
    @Override
    public void handleSucess(String message) {
                
        Intent i;
        
        if (needRelogin == 1) { // need to force relogin after associate new line
            Log.d("NEED RELOGIN: ", Integer.toString(needRelogin));
            
            // The application object is cast to the app's own Application subclass so the relogin
            // flag and message can be stored there for the login flow.
            MovistarApp app = (MovistarApp) getApplicationContext();
            if (app != null) {
                app.setNeedToPerformRelogin(true);
                app.setAssociateLineReloginSuccesMessage(message);
            }
            
            // Force Re - Login
            i = new Intent(this, LoginScreen.class);
                
        } else {
            i = new Intent(this, HomeScreenWithNav.class);
            i.putExtra(GestionaTusLineas.SUCCESS_MESSAGE, message);
        }
        
        startActivity(i);
        // remove current screen from activity stack
        this.finish();

    }

    /**
     * Routes through showMessage with ok set to true, so validation errors use the 8-second
     * duration.
     */
    @Override
    public void showValidateErrorMessage(String label) {
        showMessage(label, true);
    }
    
    /**
     * Wrapped in runOnUiThread so callers on a background thread can use it. It sets the banner
     * text, shows the banner, and then schedules its own hide.
     */
    private void showMessage_h(final String message, final int duration) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView emptyResponse = (TextView) findViewById(R.id.tvFreeNumbersEmpty);
                emptyResponse.setText(message);

                toggleMessage(true);

                // This Handler is created on the UI thread and runs there. A new message drops the
                // earlier message's hide, so only its own timer hides it.
                mHideHandler.removeCallbacksAndMessages(null);
                mHideHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        toggleMessage(false);
                    }
                }, duration);
            }
        });
    }

    /**
     * GONE removes the banner container from the layout, rather than only making it invisible, so
     * surrounding views close up when it hides.
     */
    private void toggleMessage(boolean show) {
        if (show) {
            findViewById(R.id.llFreeNumberEmptyItem).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.llFreeNumberEmptyItem).setVisibility(View.GONE);
        }
    }
    /**
     * Shows warning message to user.
     * 
     * @param message Message for showing
     * @param ok      OK
     */
    private void showMessage(String message, boolean ok) {
        // ok set to true picks the 8-second duration; false picks the long one.
        if (ok)
            showMessage_h(message, SHOW_MESSAGE_DURATION);
        else
            showMessage_h(message, SHOW_MESSAGE_DURATION_LONG);
    }
}
