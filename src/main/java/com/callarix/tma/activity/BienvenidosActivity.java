/*
 * Home screen listing buttons whose set depends on whether a phone line number is saved. onCreate
 * calls setMainView first, which the view lookups need. It then reads the access level, binds
 * BienvenidosButtonsAdapter and picks one of two click mappings, copies the level into
 * accessLevelPublic, and shows the saved number. With no saved line, positions 0 and 1 are
 * handled; with one, positions 0 to 4 are. Each open method starts a screen and logs a tracking
 * event.
 */
package com.callarix.tma.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import ar.com.callarix.R;

import com.teldenex.snitch.Event;
import com.callarix.comm.SnitchUtils;
import com.callarix.tma.adapter.BienvenidosButtonsAdapter;
import com.callarix.tma.util.PreferencesManager;

public class BienvenidosActivity extends BaseActivity {
    private static final String TAG = BienvenidosActivity.class.getSimpleName();
    /**
     * True when no phone line number is saved; getAccessLevel sets it, and setUpDrawerToggle reads
     * it.
     */
    private boolean accessLevel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setMainView(R.layout.activity_bienvenidos);
        setUpBienvenidosButtons();
        // Must follow setUpBienvenidosButtons, because that call sets accessLevel; before it the
        // flag would still be false.
        setUpDrawerToggle();
        setUpPhoneNumberDisplay();
    }

    private void setUpDrawerToggle() {
        if (accessLevel) {
            // Makes BaseActivity.onOpenMenu leave the drawer alone when no line is saved.
            this.accessLevelPublic = true;
        }
    }

    private void setUpPhoneNumberDisplay() {
        PreferencesManager manager = new PreferencesManager(this);
        String phoneNumber = manager.getPhoneLineNumber();

        // With no saved line the view keeps its layout visibility; otherwise it shows the label
        // text followed by the number.
        if (phoneNumber != null) {
            TextView phoneTextView = (TextView) findViewById(R.id.textPhoneNumber);
            phoneTextView.setVisibility(View.VISIBLE);
            phoneTextView.setText(getString(R.string.main_menu_nro_telefono) + phoneNumber);
        }
    }

    @SuppressLint("NewApi")
	private void configurateActivity() {
        getActionBar().setDisplayHomeAsUpEnabled(false);
    }

    private void setUpBienvenidosButtons() {
        // Called first so that accessLevel is current before the adapter and the click mapping are
        // chosen.
        getAccessLevel();

        ListView listViewButtons = (ListView) findViewById(R.id.listBienvenidosButtons);
        // The adapter gets the same flag, so its row order must match the position switches below.
        listViewButtons.setAdapter(new BienvenidosButtonsAdapter(this, this.accessLevel));
        if (this.accessLevel) {
            configurateActivity();
            listViewButtons.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
                    // Two-button layout: 0 opens LugaresDePagoActivity, 1 opens ForoActivity, and
                    // any other position only logs an error.
                    switch (position) {
                        case 0:
                            openLugaresDePagos(v);
                            break;
                        case 1:
                            openForo(v);
                            break;
                        default:
                            Log.e(TAG, "ERROR: Button not found");
                            break;
                    }

                }
            });
        } else {
            listViewButtons.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
                    // Five-button layout, positions 0 to 4 in adapter order.
                    switch (position) {
                        case 0:
                            openFacturacionYPagos(v);
                            break;
                        case 1:
                            openLugaresDePagos(v);
                            break;
                        case 2:
                            openFAQ(v);
                            break;
                        case 3:
                            openForo(v);
                            break;
                        case 4:
                            openSoporteTecnico(v);
                            break;
                        default:
                            Log.e(TAG, "ERROR: Button not found");
                            break;
                    }
                }
            });
        }

    }

    private boolean getAccessLevel() {
        PreferencesManager manager = new PreferencesManager(this);
        String phoneLine = manager.getPhoneLineNumber();
        // Rereads the preference on every call; a null phone line sets accessLevel to true.
        this.accessLevel = (phoneLine == null);
        return this.accessLevel;
    }

    public void openFacturacionYPagos(View v) {
        PreferencesManager manager = new PreferencesManager(this);
        String phoneLine = manager.getPhoneLineNumber();

        Intent intent;
        // Same choice as BaseActivity's drawer position 1: the dialog when no line is saved,
        // otherwise the new activity.
        if (phoneLine == null) {
            intent = new Intent(this, FacturacionYPagosDialog.class);
        } else {
            intent = new Intent(this, FacturacionYPagosActivityNew.class);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);

        SnitchUtils.trackEvent("Home Screen", "Click", "Facturacion y Pagos", 0, Event.EventStatus.SUCCESS);
    }

    public void openLugaresDePagos(View v) {
        // Started without the CLEAR_TOP and SINGLE_TOP flags that the other open methods add.
        Intent intent = new Intent(this, LugaresDePagoActivity.class);
        startActivity(intent);

        SnitchUtils.trackEvent("Invoices and payments", "Click", "Lugares de pago", 0, Event.EventStatus.SUCCESS);
    }

    public void openFAQ(View v) {
        Intent intent = new Intent(this, FAQActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);

        SnitchUtils.trackEvent("Home Screen", "Click", "Preguntas frecuentes", 0, Event.EventStatus.SUCCESS);
    }

    public void openForo(View v) {
        Intent intent = new Intent(this, ForoActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);

        // Logged under the Forum category with an OutboundReferral action instead of Home Screen.
        SnitchUtils.trackEvent("Forum", "OutboundReferral", "Foro", 0, Event.EventStatus.SUCCESS);
    }

    public void openSoporteTecnico(View v) {
        Intent intent = new Intent(this, SoporteSwitchDialog.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        SnitchUtils.trackEvent("Home Screen", "Click", "Soporte tecnico", 0, Event.EventStatus.SUCCESS);
    }

}
