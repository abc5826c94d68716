/*
 * Extends MasInformacionScreen with a left sliding side menu inflated from main_menu. onCreate
 * builds the menu. Each onResume rebuilds it from the static session in ServerCommands.ACCOUNT:
 * the date, a spinner of registered lines with the current one preselected, items hidden by phone
 * number type, fonts, the highlighted item, and click listeners. setActive(ActiveScreen, View)
 * resets all eight items and then highlights one. DoLogout clears the static session and opens the
 * login screen.
 */
package com.callarix;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import ar.com.callarix.R;

import com.callarix.async.ApiTask;
import com.callarix.comm.Account;
import com.callarix.comm.ServerCommands;
import com.callarix.util.MPrefs;
import com.slidingmenu.lib.SlidingMenu;

public class TestMasInformacionScreen extends MasInformacionScreen {

    // CAN BE USED TO CHANGE CYAN MENU ITEM BASED ON ANY ACTIVITY
    public static ActiveScreen ACTIVE_SCREEN = ActiveScreen.MAS_INFORMACION;

    /**
     * Created in onCreate; onResume reads its menu view, so it relies on onCreate having run
     * first.
     */
    private SlidingMenu mSlidingMenu = null;
    /**
     * Overwritten with the current phone each time the menu is set up.
     */
    private String mLastValidLine = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.attach);

        // Calling this after super.onCreate replaces any content view set by the superclass.
        setContentView(R.layout.mas_informacion);

        // configure the SlidingMenu
        mSlidingMenu = new SlidingMenu(this);
        mSlidingMenu.setMode(SlidingMenu.LEFT);
        mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        mSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        mSlidingMenu.setShadowDrawable(R.drawable.shadow);
        mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        mSlidingMenu.setFadeDegree(0.35f);
        // The menu wraps the content view that is already set, so setContentView has to come
        // before this call.
        mSlidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        // getMenu later returns this inflated main_menu view, which is the root for every
        // findViewById in the menu setup.
        mSlidingMenu.setMenu(R.layout.main_menu);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The menu built below reads ServerCommands.ACCOUNT, so an empty one stands in when no
        // session holds one.
        if (ServerCommands.ACCOUNT == null)
            ServerCommands.ACCOUNT = new Account(null);

        // Runs on every resume, so the menu reflects any change to the static session made while
        // another screen was in front.
        setupSideNav(ActiveScreen.MAS_INFORMACION, mSlidingMenu.getMenu());
    }

    // ============================[ START of general side menu item implementation ]============================

    /**
     * Cyan menu item can be changed in this method.
     * 
     * @param activeScreen screen whose menu item is shown as active
     * @param v side menu view
     */
    public void setupSideNav(ActiveScreen activeScreen, View v) {
        // setupXmlElements calls setActive again with the static ACTIVE_SCREEN. Because each call
        // resets all items first, the item highlighted last comes from that field.
        setActive(activeScreen, v);
        setupXmlElements(activeScreen, v, this); // needs context
    }

    /**
     * Reads the date, the phone number type, the registered lines and the current phone from
     * ServerCommands.ACCOUNT. onResume ensures that reference is not null before calling here.
     */
    public void setupXmlElements(ActiveScreen activeScreen, final View content, final Context context) {

        MPrefs mp = new MPrefs(context);

        System.err.println("ActiveScreen enum: " + ACTIVE_SCREEN.toString());

        TextView tvActualization = (TextView) content.findViewById(R.id.tvMainMenuActualization);
        mp.setFont(tvActualization, true);

        TextView tvDate = (TextView) content.findViewById(R.id.tvMainMenuDate);
        mp.setFont(tvDate, true);
        tvDate.setText(ServerCommands.ACCOUNT.getAccount().getCurrentDate());

        String currentLine;
        String type = ServerCommands.ACCOUNT.getAccount().getPhoneNumberType();
        mLastValidLine = ServerCommands.ACCOUNT.getCurrentPhone();

        // === Setup for spinnerline ===
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(context,
                R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // get current line
        currentLine = ServerCommands.ACCOUNT.getCurrentPhone();
        // Finds the index of the current line for the initial selection. For lines [A, B, C] with
        // current B, ctr runs 0, 1, 2 and actual becomes 1. If the current line is not in the
        // list, actual stays 0 and the first entry is selected. With duplicates, the last match
        // wins.
        int ctr = 0;    // add all lines into adapter for spinner.
        int actual = ctr;
        for (String line: ServerCommands.ACCOUNT.getAccount().getRegisteredPhoneNumbers()) {
            adapter.add(line);
            if (line.equals(currentLine)) {
                actual = ctr;
            }
            ctr++;
        }
        
        Spinner spinner = (Spinner) content.findViewById(R.id.spinnerLine);
        spinner.setAdapter(adapter);
        
        // set current line as the active selection
        spinner.setSelection(actual); 
        // Compares the chosen line with the session's current phone and only logs whether they
        // match; no line switch happens here. Android can deliver one call for the initial
        // selection as well.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                Spinner spinner = (Spinner) content.findViewById(R.id.spinnerLine);
                String selection = spinner.getSelectedItem().toString();
                
                String currentL = ServerCommands.ACCOUNT.getCurrentPhone();
                
                System.err.println("getSelection: " + selection);
                
                if (!(currentL.equals(selection))) {
                    
                    System.err.println("they dont match: " + currentL + " - " + selection);
                    
                    System.err.println("commented out TestMasInformacionScreen GetAccount");
                    
                    System.err.println("commented out TestMasInformacionScreen GetAccount");
                    
                    System.err.println("commented out TestMasInformacionScreen GetAccount");
                    
                    System.err.println("commented out TestMasInformacionScreen GetAccount");
                
                } else {
                    System.err.println("they match: " + currentL + " - " +  selection);
                }
            }
     
            @Override
            public void onNothingSelected(AdapterView<?> arg0) { 
                // do nothing
            } 
        });
              

        // Hides menu items by type. "P" hides line, invoices and consumption. "A" hides line and
        // consumption. "C" hides balance and free numbers. Any other value leaves every item
        // visible.
        if (type.equals("P")) {

            content.findViewById(R.id.llMainMenuMiLinea).setVisibility(View.GONE);
            content.findViewById(R.id.llMainMenuMisFacturas).setVisibility(View.GONE);
            content.findViewById(R.id.llMainMenuMisConsumos).setVisibility(View.GONE);

        } else if (type.equals("A")) {

            content.findViewById(R.id.llMainMenuMiLinea).setVisibility(View.GONE);
            content.findViewById(R.id.llMainMenuMisConsumos).setVisibility(View.GONE);

        } else if (type.equals("C")) {
            
            content.findViewById(R.id.llMainMenuMiSaldo).setVisibility(View.GONE);
            content.findViewById(R.id.llMainMenuMisNumerosFree).setVisibility(View.GONE);
            
        }

        // Applies fonts to the nine menu buttons. A button hidden above still gets its font, so
        // all these ids must exist in main_menu.
        mp.setFont((TextView) content.findViewById(R.id.btnHome), true);
        mp.setFont((TextView) content.findViewById(R.id.btnMiPerfil), true);
        mp.setFont((TextView) content.findViewById(R.id.btnMiLinea), true);
        mp.setFont((TextView) content.findViewById(R.id.btnMisFacturas), true);
        mp.setFont((TextView) content.findViewById(R.id.btnMiSaldo), true);
        mp.setFont((TextView) content.findViewById(R.id.btnMisConsumos), true);
        mp.setFont((TextView) content.findViewById(R.id.btnMisNumerosFree), true);
        mp.setFont((TextView) content.findViewById(R.id.btnMasInformacion), true);
        mp.setFont((TextView) content.findViewById(R.id.btnLogout), true);

        // pad the logout text with spaces
        Button logout = (Button) content.findViewById(R.id.btnLogout);
        // Trimmed first, so repeated setups on the same view keep one space on each side.
        logout.setText(" " + logout.getText().toString().trim() + " ");

        // ================ Setup Cyan Menu Item ================

        // Sets cyan menu item for the activity
        setActive(ACTIVE_SCREEN, content);

        // ================ Setup onClickListener for menu items ================

        content.findViewById(R.id.btnLogout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new task per click, given the context passed into this method rather than the
                // activity field.
                DoLogout task = new DoLogout();
                task.setContext(context);
                task.execute();

            }
        });

        content.findViewById(R.id.btnHome).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        content.findViewById(R.id.btnMiPerfil).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

    }

    /**
     * Works in two passes: all eight items are first set inactive, then the matching one is made
     * active. Without the reset, an item highlighted in an earlier setup on the same view would
     * stay cyan. A value with no matching branch leaves all items inactive.
     */
    public void setActive(ActiveScreen activeScreen, View content) {

        // Defaults all menu items to inactive
        setInactive(content.findViewById(R.id.tvSelectionHome), content.findViewById(R.id.btnHome), R.drawable.nav_home_blue);
        setInactive(content.findViewById(R.id.tvSelectionMiPerfil), content.findViewById(R.id.btnMiPerfil),
                R.drawable.nav_perfil_blue);
        setInactive(content.findViewById(R.id.tvSelectionMiLinea), content.findViewById(R.id.btnMiLinea), R.drawable.nav_linea_blue);
        setInactive(content.findViewById(R.id.tvSelectionMisFacturas), content.findViewById(R.id.btnMisFacturas),
                R.drawable.nav_facturas_blue);
        setInactive(content.findViewById(R.id.tvSelectionMisConsumos), content.findViewById(R.id.btnMisConsumos),
                R.drawable.nav_consumos_blue);
        setInactive(content.findViewById(R.id.tvSelectionMiSaldo), content.findViewById(R.id.btnMiSaldo),
                R.drawable.nav_consumos_blue);
        setInactive(content.findViewById(R.id.tvSelectionMisNumerosFree), content.findViewById(R.id.btnMisNumerosFree),
                R.drawable.nav_phoneletter_blue);
        setInactive(content.findViewById(R.id.tvSelectionMasInformacion), content.findViewById(R.id.btnMasInformacion),
                R.drawable.nav_ayuda_blue);

        // Set active menu item depending on the activeScreen
        if (activeScreen == ActiveScreen.HOME) {
            // Only the HOME branch writes a log line before highlighting.
            System.err.println("**** selecting: " + ActiveScreen.HOME);
            setActive(content.findViewById(R.id.tvSelectionHome), content.findViewById(R.id.btnHome), R.drawable.nav_home_cyan);
        } else if (activeScreen == ActiveScreen.MI_PERFIL) {
            setActive(content.findViewById(R.id.tvSelectionMiPerfil), content.findViewById(R.id.btnMiPerfil),
                    R.drawable.nav_perfil_cyan);
        } else if (activeScreen == ActiveScreen.MI_LINEA) {
            setActive(content.findViewById(R.id.tvSelectionMiLinea), content.findViewById(R.id.btnMiLinea), R.drawable.nav_linea_cyan);
        } else if (activeScreen == ActiveScreen.MIS_FACTURAS) {
            setActive(content.findViewById(R.id.tvSelectionMisFacturas), content.findViewById(R.id.btnMisFacturas),
                    R.drawable.nav_facturas_cyan);
        } else if (activeScreen == ActiveScreen.MIS_CONSUMOS) {
            setActive(content.findViewById(R.id.tvSelectionMisConsumos), content.findViewById(R.id.btnMisConsumos),
                    R.drawable.nav_consumos_cyan);
        } else if (activeScreen == ActiveScreen.MI_SALDO) {
            setActive(content.findViewById(R.id.tvSelectionMiSaldo), content.findViewById(R.id.btnMiSaldo),
                    R.drawable.nav_consumos_cyan);
        } else if (activeScreen == ActiveScreen.MIS_NUMEROS_FREE) {
            setActive(content.findViewById(R.id.tvSelectionMisNumerosFree), content.findViewById(R.id.btnMisNumerosFree),
                    R.drawable.nav_phoneletter_cyan);
        } else if (activeScreen == ActiveScreen.MAS_INFORMACION) {
            setActive(content.findViewById(R.id.tvSelectionMasInformacion), content.findViewById(R.id.btnMasInformacion),
                    R.drawable.nav_ayuda_cyan);
        }

    }

    /**
     * Gives the selection bar the menu_item background and places the blue icon to the right of
     * the button text. The four compound drawable arguments are left, top, right and bottom. The
     * text colour is rgb(0, 92, 132).
     */
    public void setInactive(View tv, View btn, int resourceId) {
        tv.setBackgroundResource(R.drawable.menu_item);
        ((TextView) btn).setCompoundDrawablesWithIntrinsicBounds(0, 0, resourceId, 0);
        ((TextView) btn).setTextColor(Color.rgb(0, 92, 132));
    }

    /**
     * Mirror of setInactive: cyan_bar background, cyan icon on the right, and text colour rgb(0,
     * 198, 215).
     */
    public void setActive(View tv, View btn, int resourceId) {
        tv.setBackgroundResource(R.drawable.cyan_bar);
        ((TextView) btn).setCompoundDrawablesWithIntrinsicBounds(0, 0, resourceId, 0);
        ((TextView) btn).setTextColor(Color.rgb(0, 198, 215));
    }

    // ==========================[ END of general side menu item implementation ]==========================

    public class DoLogout extends ApiTask<Void, Void, Void> {
        
        /**
         * Clears the static login and account. The next menu setup in onResume then finds ACCOUNT
         * null and puts an empty Account in its place. It then opens the login screen and finishes
         * this activity.
         */
        @Override
        protected 
        Void doInBackground(Void... v) {
            
            // destroy current session stuff
            ServerCommands.LOGIN = null;
            ServerCommands.ACCOUNT = null;
            
            Intent i = new Intent(mContext, LoginScreen.class);
            startActivity(i);
            finish();
            return null;
        }
    }

    /**
     * One constant per side-menu item. setActive maps each constant to its selection bar, its
     * button and its cyan icon.
     */
    public enum ActiveScreen {
        HOME, MI_PERFIL, MI_LINEA, MIS_FACTURAS, MIS_CONSUMOS, MI_SALDO, MIS_NUMEROS_FREE, MAS_INFORMACION
    }
}
