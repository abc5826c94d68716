/*
 * Login screen that takes an area code and a line number, validates them and, when valid, clears
 * stored preferences, saves the joined number and opens BienvenidosActivity with it. initialSetup
 * runs from onCreate and again on every onResume, emptying the inputs, showing the layouts tied to
 * telefonicaButton and hiding loginSubLayoutMovistar. Touches on both image buttons go through one
 * listener that keeps exactly one of them pressed, and a touch on movistarButton finishes the
 * activity. A second button opens BienvenidosActivity directly, with no validation or line extra.
 */
package com.callarix.tma.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import ar.com.callarix.R;

import com.teldenex.snitch.Event;
import com.callarix.SplashScreen;
import com.callarix.comm.SnitchUtils;
import com.callarix.tma.util.PreferencesManager;

public class LoginNewActivity extends Activity {

    private static final int MOVISTAR_LOGIN     = 0;
    /**
     * Same value as MOVISTAR_LOGIN, so comparing mSelectedLogin against either constant gives the
     * same result.
     */
    private static final int TELEFONICA_LOGIN   = 0;

    /**
     * Read by the Ingresar click handler; the code only ever assigns TELEFONICA_LOGIN to it.
     */
    private int mSelectedLogin  = TELEFONICA_LOGIN;

    /**
     * Handles raw touches, not clicks, so it acts on ACTION_DOWN, ACTION_MOVE and any other non-up
     * action; returning true consumes every event, so these buttons never fire a click.
     */
    private View.OnTouchListener mLoginButtonsTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // do nothing on up
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Up is consumed without changes, so the pressed state set on down stays.
                return true;
            }

            // all the login buttons
            int[] loginButtons = new int[] {
                    R.id.movistarButton,
                    R.id.telefonicaButton
            };


            switch (v.getId()) {
                case R.id.movistarButton:
                    // Finishing does not stop the method: the pressed-state update below still
                    // runs.
                    LoginNewActivity.this.finish();
                    break;

                case R.id.telefonicaButton:
                    mSelectedLogin = TELEFONICA_LOGIN;
                    break;
            }

            // When the touched id is one of loginButtons, every listed button is unpressed and
            // then the touched one pressed, so they behave like radio buttons.
            for (int i = 0; i < loginButtons.length; ++i) {

                int btnId = v.getId();
                if (btnId == loginButtons[i]) {

                    for (int j = 0; j < loginButtons.length; ++j) {

                        ImageButton btn = (ImageButton) LoginNewActivity.this.findViewById(loginButtons[j]);
                        btn.setPressed(false);

                    }

                    ImageButton btn = (ImageButton) LoginNewActivity.this.findViewById(btnId);
                    btn.setPressed(true);


                    return true;
                }
            }

            // Touches on ids outside loginButtons are consumed as well.
            return true;
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login_new);

        setupButtons();

        initialSetup();

        setUpIngresarButton();

        // This call also clears saved preferences, so every creation of this screen wipes stored
        // data.
        setUpAtencionClientesButton();
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Repeated on resume, so fields and check marks are reset each time the user comes back.
        initialSetup();
    }


    private void setupButtons() {

        ImageButton movistarButton = (ImageButton) findViewById(R.id.movistarButton);
        ImageButton telefonicaButton = (ImageButton) findViewById(R.id.telefonicaButton);

        movistarButton.setOnTouchListener(mLoginButtonsTouchListener);
        telefonicaButton.setOnTouchListener(mLoginButtonsTouchListener);
    }

    private void initialSetup() {

        cleanTelefonicaInputs();

        showTelefonicaLogin();
        hideMovistarLogin();

        // set telefonica button selected
        ImageButton telefonicaButton = (ImageButton) findViewById(R.id.telefonicaButton);
        // Set by hand because the touch listener consumes the events that would change it.
        telefonicaButton.setPressed(true);
    }

    private void cleanTelefonicaInputs() {

        ((EditText)findViewById(R.id.codeEditText)).setText("");
        ((EditText)findViewById(R.id.numberEditText)).setText("");

        // set both validation signs invisibles
        findViewById(R.id.codeImageView).setVisibility(View.GONE);
        findViewById(R.id.numberImageView).setVisibility(View.GONE);
    }

    private void setUpIngresarButton() {

        Button ingresarButton = (Button) findViewById(R.id.buttonIngresar);
        ingresarButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With mSelectedLogin never changed from TELEFONICA_LOGIN, this test passes on
                // every click.
                if (mSelectedLogin == TELEFONICA_LOGIN) {
                    String userInput = checkTelefonicaUserInput();
                    if (userInput != null) {
                        PreferencesManager prefMan = new PreferencesManager(LoginNewActivity.this);
                        prefMan.clearSavedData();
                        prefMan.savePhoneLineNumber(userInput);
                        Intent intent = new Intent(LoginNewActivity.this, BienvenidosActivity.class);
                        // The joined number also travels as the 'linea' extra.
                        intent.putExtra("linea", userInput);
                        // CLEAR_TOP with NEW_TASK removes activities above an existing
                        // BienvenidosActivity instead of stacking a new one on them.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        LoginNewActivity.this.startActivity(intent);
                    }
                }
            }
        });
    }


    private void setUpAtencionClientesButton() {

        {
            // Runs in onCreate, not on a click.
            clearPrefs();
        }

        {
            View button = findViewById(R.id.coustomerButtonTelefonica);
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Reaches the same screen as a login but without validation or the 'linea'
                    // extra.
                    Intent intent = new Intent(LoginNewActivity.this, BienvenidosActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    LoginNewActivity.this.startActivity(intent);
                }
            });
        }
    }


    private void clearPrefs() {
        PreferencesManager prefMan = new PreferencesManager(LoginNewActivity.this);
        prefMan.clearSavedData();
    }


    private void hideMovistarLogin() {
        ((LinearLayout)findViewById(R.id.loginSubLayoutMovistar)).setVisibility(View.GONE);
    }

    private void hideTelefonicaLogin() {

        findViewById(R.id.buttonIngresar).setVisibility(View.GONE);
        ((LinearLayout)findViewById(R.id.loginSubLayoutTelefonica)).setVisibility(View.GONE);
        ((RelativeLayout)findViewById(R.id.bottomLayoutTelefonica)).setVisibility(View.GONE);
    }


    private void showMovistarLogin() {
        ((LinearLayout)findViewById(R.id.loginSubLayoutMovistar)).setVisibility(View.VISIBLE);

        Intent intent = new Intent(this, SplashScreen.class);
        startActivity(intent);
    }


    private void showTelefonicaLogin() {

        findViewById(R.id.buttonIngresar).setVisibility(View.VISIBLE);
        ((LinearLayout)findViewById(R.id.loginSubLayoutTelefonica)).setVisibility(View.VISIBLE);
        ((RelativeLayout)findViewById(R.id.bottomLayoutTelefonica)).setVisibility(View.VISIBLE);

        // Swaps the background and logo to the drawables for this login layout.
        updateBg(R.drawable.bg_telefonica);
        updateMainLogo(R.drawable.telefonica_brand);
    }

    @SuppressLint("NewApi")
    private void updateBg(int rid) {

        Drawable drawable = getResources().getDrawable(rid);

        // setBackground exists only from JELLY_BEAN (API 16); older releases use
        // setBackgroundDrawable, and @SuppressLint silences lint for the newer call.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            ((ImageView)findViewById(R.id.bgImageView)).setBackgroundDrawable(drawable);
        } else {
            ((ImageView)findViewById(R.id.bgImageView)).setBackground(drawable);
        }
    }

    private void updateMainLogo(int rid) {
        Drawable drawable = getResources().getDrawable(rid);
        ((ImageView)findViewById(R.id.mainLogoImageView)).setImageDrawable(drawable);
    }


    /**
     * Returns the area code followed by the number when both pass, else null. The number is
     * checked only after the area code passes, so errors show on the first failing field. The area
     * code needs at least 2 characters with no upper limit; the number needs 6 to 8. Each field's
     * check-mark image is visible only while it passes.
     */
    public String checkTelefonicaUserInput() {
        String ret = null;

        EditText areaCodeField = (EditText) findViewById(R.id.codeEditText);
        EditText numberField = (EditText) findViewById(R.id.numberEditText);

        String areaCode = areaCodeField.getText().toString();
        String number = numberField.getText().toString();

        if(areaCode.length() == 0) {
            areaCodeField.setError(getString(R.string.must_fill_field_error));
            findViewById(R.id.codeImageView).setVisibility(View.GONE);
        } else if(2 > areaCode.length()) {
            areaCodeField.setError(getString(R.string.number_too_short_error));
            findViewById(R.id.codeImageView).setVisibility(View.GONE);
        } else {
            findViewById(R.id.codeImageView).setVisibility(View.VISIBLE);

            if(number.length()==0) {
                numberField.setError(getString(R.string.must_fill_field_error));
                findViewById(R.id.numberImageView).setVisibility(View.GONE);
            } else if(6 > number.length()) {
                numberField.setError(getString(R.string.number_too_short_error));
                findViewById(R.id.numberImageView).setVisibility(View.GONE);
            } else if(8 < number.length()) {
                numberField.setError(getString(R.string.number_too_long_error));
                findViewById(R.id.numberImageView).setVisibility(View.GONE);
            } else {
                findViewById(R.id.numberImageView).setVisibility(View.VISIBLE);
                // No separator: area code 11 and number 12345678 give 1112345678.
                ret = areaCode + number; // user input
                // Logged only for valid input.
                SnitchUtils.trackEvent("Invoices and payments", "Click", "Send Data", 0, Event.EventStatus.SUCCESS);
            }
        }

        return ret;
    }

}
