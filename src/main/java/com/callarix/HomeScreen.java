/*
 * Shows the account of the selected phone line and opens detail screens from it, reading all data
 * from the shared static ServerCommands.ACCOUNT and related command objects. onResume calls
 * populate, which fills the labels and the line spinner from the cached account and shows one of
 * three button panels according to the phone number type. Choosing another line in the spinner, or
 * pulling to refresh, runs GetAccount, which reloads the account, queues populate on the UI
 * thread, then restores the spinner to the last line that loaded and ends the refresh animation.
 * Each panel button runs a task that calls the server and opens a detail screen on success or
 * toasts the error message.
 */
package com.callarix;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import ar.com.callarix.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.callarix.async.ApiTask;
import com.callarix.comm.ServerCommands;
import com.callarix.util.MPrefs;
import com.callarix.util.Util;

public class HomeScreen extends MasterActivity {
    public static final String TAG = "HomeScreen";


    /**
     * Every refresh goes through GetAccount, whose onPostExecute calls onRefreshComplete on this
     * view, so the pull indicator is ended there rather than here.
     */
    PullToRefreshScrollView mPullRefreshScrollView;
    ScrollView mScrollView;

    /**
     * Holds the phone number of the last GetAccount call that succeeded; it is written in
     * doInBackground and read in onPostExecute to put the spinner back on a line that has data.
     */
    private String mLastValidLine = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_screen);

        initMenu(this, MenuFragment.MenuListFragment.ActiveScreen.HOME);
        // Must follow setContentView, because it looks up every styled view and clickable panel by
        // id in the inflated layout.
        setupXmlElements();

        mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
        mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // A refresh reloads whichever line the spinner shows now, so pulling without
                // changing the selection re-fetches the current line.
                updateScreenWithNumber(((Spinner)findViewById(R.id.spinnerLine)).getSelectedItem().toString());
            }
        });

        mScrollView = mPullRefreshScrollView.getRefreshableView();
    }
    
    /**
     * A fresh GetAccount is built for each request and bound to this activity; the number is its
     * single argument, which doInBackground reads as phoneNumbers[0].
     */
    private void updateScreenWithNumber(String selectedNumber) {
        GetAccount task = new GetAccount();
        task.setContext(this);
        task.execute(selectedNumber);
    }

    /**
     * Makes no network call; it only copies what ServerCommands.ACCOUNT already holds into the
     * views, so it is run on every resume and again after GetAccount loads a line.
     */
    public void populate() {
        //ACCOUNT HOLDER  NUMBER
        String acctHolderNumber = ServerCommands.ACCOUNT.getAccount().getAccountHolderNumber();
        ((TextView) findViewById(R.id.tvClientNumber)).setText(acctHolderNumber);

        //MY LINE NUMBERS SPINNER
        String currentLine = ServerCommands.ACCOUNT.getCurrentPhone();
        // A new adapter is built on each call, so the spinner list is replaced by the current
        // registered numbers rather than appended to.
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this,
                R.layout.simple_spinner_item);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // ctr is the position being added and actual ends as the index of currentLine, or 0 when
        // no number matches it; for numbers A, B, C with current line B, actual is 1. With
        // duplicate numbers the last match wins.
        int ctr = 0;
        int actual = ctr;
        for (String number : ServerCommands.ACCOUNT.getAccount()
                .getRegisteredPhoneNumbers()) {
            adapter.add(number);
            
            if (number.equals(currentLine)) {
                actual = ctr;
            }
            ctr++;
        }

        final Spinner s = (Spinner) findViewById(R.id.spinnerLine);
        s.setAdapter(adapter);
        s.setSelection(actual);
        // The listener is set after setSelection; any selection callback that reports the line
        // already loaded, including one caused by populate itself, falls into the match branch
        // below and starts no request.
        s.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                    long id) {
                // The spinner is looked up again by id instead of using the outer s or the
                // callback's parent; both refer to the same spinner.
                final Spinner s = (Spinner) findViewById(R.id.spinnerLine);
                String selectedNumber = s.getSelectedItem().toString();
                String currentNumber = ServerCommands.ACCOUNT.getCurrentPhone();
                
                System.err.println("getSelection: " + selectedNumber);
                
                // Only a line other than the cached current phone starts GetAccount; without this
                // check, populate re-selecting the current line after each load would start
                // another load.
                if(!currentNumber.equals(selectedNumber)) {
                    System.err.println("they dont match: " + currentNumber + " - " + selectedNumber);

                    updateScreenWithNumber(selectedNumber);
                } else {
                    System.err.println("they match: " + currentNumber + " - " + selectedNumber);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        //MENU FOR ACCOUNT TYPE
        String pnt = ServerCommands.ACCOUNT.getAccount().getPhoneNumberType();

        ((TextView) findViewById(R.id.tvMiSaldoPrefix)).setText(R.string.home_screen_mi_saldo_prefix);

        // The balance prefix was just reset to the default text, so moving from a P line to an A
        // or C line drops the prepaid prefix. Any type other than P, A or C matches no branch and
        // leaves panel visibility and the plan note as they were.
        if (pnt.equals("P")) {
            findViewById(R.id.llButtonsPrepaidP).setVisibility(View.VISIBLE);
            findViewById(R.id.llButtonsControlA).setVisibility(View.GONE);
            findViewById(R.id.llButtonsFullC).setVisibility(View.GONE);

            findViewById(R.id.tvNextBillText).setVisibility(View.GONE);
            findViewById(R.id.tvNextBill).setVisibility(View.GONE);

            ((TextView) findViewById(R.id.tvPlanNote))
                    .setText(R.string.home_screen_note_prepaid_p);

            ((TextView) findViewById(R.id.tvMiSaldoPrefix)).setText(R.string.home_screen_mi_saldo_prefix_prepaid);
        } else if (pnt.equals("A")) {
            findViewById(R.id.llButtonsControlA).setVisibility(View.VISIBLE);
            findViewById(R.id.llButtonsFullC).setVisibility(View.GONE);
            findViewById(R.id.llButtonsPrepaidP).setVisibility(View.GONE);

            findViewById(R.id.tvNextBillText).setVisibility(View.VISIBLE);
            findViewById(R.id.tvNextBill).setVisibility(View.VISIBLE);

            ((TextView) findViewById(R.id.tvPlanNote))
                    .setText(R.string.home_screen_note_control_a);
        } else if (pnt.equals("C")) {
            findViewById(R.id.llButtonsFullC).setVisibility(View.VISIBLE);
            findViewById(R.id.llButtonsControlA).setVisibility(View.GONE);
            findViewById(R.id.llButtonsPrepaidP).setVisibility(View.GONE);

            findViewById(R.id.tvNextBillText).setVisibility(View.VISIBLE);
            findViewById(R.id.tvNextBill).setVisibility(View.VISIBLE);

            ((TextView) findViewById(R.id.tvPlanNote))
                    .setText(R.string.home_screen_note_full_c);
        }

        //FULL NAME
        String fullname = Util.capitalize(
                ServerCommands.ACCOUNT.getAccount().getName());
        ((TextView) findViewById(R.id.tvFullname)).setText(fullname);

        //PLAN
        ((TextView) findViewById(R.id.tvPlan))
                .setText(ServerCommands.ACCOUNT.getAccount().getPlanDescription());

        //BALANCE
        ((TextView) findViewById(R.id.tvBalance))
                .setText(ServerCommands.ACCOUNT.getAccount().getBalance());

        //NEXT BILL DATE
        ((TextView) findViewById(R.id.tvNextBill))
                .setText(ServerCommands.ACCOUNT.getAccount().getClosingDate());

        //MY BALANCE DATE
        if (pnt.equals("P")) {
            ((TextView) findViewById(R.id.tvMiSaldoDate))
                    .setText(ServerCommands.ACCOUNT.getAccount().getCurrentDate());
        } else {
            ((TextView) findViewById(R.id.tvMiSaldoDate))
                    .setText(ServerCommands.ACCOUNT.getAccount().getExpiryDate());
        }
    }


    /**
     * Sets fonts through MPrefs, passing true for the name, plan, client number, next bill and
     * balance-title views and false for the rest, then wires the panel buttons. Clicks are set on
     * the llButton containers, while fonts go to the btn and tv views inside them.
     */
    private void setupXmlElements() {
        MPrefs mp = new MPrefs(this);
        mp.setFont((TextView) findViewById(R.id.tvHola), true);
        mp.setFont((TextView) findViewById(R.id.tvFullname), true);
        mp.setFont((TextView) findViewById(R.id.tvPlanText), true);
        mp.setFont((TextView) findViewById(R.id.tvPlan), true);
        mp.setFont((TextView) findViewById(R.id.tvClientNumberText), true);
        mp.setFont((TextView) findViewById(R.id.tvClientNumber), true);
        mp.setFont((TextView) findViewById(R.id.tvNextBillText), true);
        mp.setFont((TextView) findViewById(R.id.tvNextBill), true);
        mp.setFont((TextView) findViewById(R.id.tvPlanNote), false);
        mp.setFont((TextView) findViewById(R.id.tvMiSaldoText), true);
        mp.setFont((TextView) findViewById(R.id.tvMiSaldoPrefix), false);
        mp.setFont((TextView) findViewById(R.id.tvMiSaldoDate), false);
        mp.setFont((TextView) findViewById(R.id.tvMiSaldoSuffix), false);
        mp.setFont((TextView) findViewById(R.id.tvBalance), false);

        //prepaid
        mp.setFont((TextView) findViewById(R.id.btnMiPerfilP), false);
        mp.setFont((TextView) findViewById(R.id.btnMiSaldoP), false);
        mp.setFont((TextView) findViewById(R.id.btnMisNumerosFreeP), false);
        mp.setFont((TextView) findViewById(R.id.tvP1), false);
        mp.setFont((TextView) findViewById(R.id.tvP2), false);
        mp.setFont((TextView) findViewById(R.id.tvP3), false);
        mp.setFont((TextView) findViewById(R.id.tvP4), false);
        //control A
        mp.setFont((TextView) findViewById(R.id.btnMiSaldoA), false);
        mp.setFont((TextView) findViewById(R.id.btnMisFacturasA), false);
        mp.setFont((TextView) findViewById(R.id.btnMisNumerosFreeA), false);
        mp.setFont((TextView) findViewById(R.id.tvA1), false);
        mp.setFont((TextView) findViewById(R.id.tvA2), false);
        mp.setFont((TextView) findViewById(R.id.tvA3), false);
        mp.setFont((TextView) findViewById(R.id.tvA4), false);

        //full C
        mp.setFont((TextView) findViewById(R.id.btnMisConsumosC), false);
        mp.setFont((TextView) findViewById(R.id.btnMisFacturasC), false);
        mp.setFont((TextView) findViewById(R.id.btnMasInformacionC), false);
        mp.setFont((TextView) findViewById(R.id.tvC1), false);
        mp.setFont((TextView) findViewById(R.id.tvC2), false);
        mp.setFont((TextView) findViewById(R.id.tvC3), false);

        // Panel P: the profile button runs GetUserInfo; each click creates a new task with this
        // activity as its context.
        findViewById(R.id.llButtonMiPerfilP).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GetUserInfo task = new GetUserInfo();
                task.setContext(HomeScreen.this);
                task.execute();
            }
        });

        // The balance buttons in panels P and A both run GetCredit, so both open the same balance
        // screen.
        findViewById(R.id.llButtonMiSaldoP).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GetCredit task = new GetCredit();
                task.setContext(HomeScreen.this);
                task.execute();
            }
        });

        // Panels P and A share GetFreeNumbers for their free-numbers button.
        findViewById(R.id.llButtonMisNumerosFreeP).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GetFreeNumbers task = new GetFreeNumbers();
                task.setContext(HomeScreen.this);
                task.execute();
            }
        });

        findViewById(R.id.llButtonMiSaldoA).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GetCredit task = new GetCredit();
                task.setContext(HomeScreen.this);
                task.execute();
            }
        });

        // The invoice buttons in panels A and C both run GetInvoice.
        findViewById(R.id.llButtonMisFacturasA).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GetInvoice task = new GetInvoice();
                task.setContext(HomeScreen.this);
                task.execute();
            }
        });

        findViewById(R.id.llButtonMisNumerosFreeA).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GetFreeNumbers task = new GetFreeNumbers();
                task.setContext(HomeScreen.this);
                task.execute();
            }
        });

        // Only panel C has a usage button; it runs GetUsageMisConsumos.
        findViewById(R.id.llButtonMisConsumosC).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GetUsageMisConsumos task = new GetUsageMisConsumos();
                task.setContext(HomeScreen.this);
                task.execute();
            }
        });

        findViewById(R.id.llButtonMisFacturasC).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GetInvoice task = new GetInvoice();
                task.setContext(HomeScreen.this);
                task.execute();
            }
        });

        // Panel C's more-information button runs GetFreeNumbers, so it opens the same screen as
        // the free-numbers buttons of panels P and A.
        findViewById(R.id.llButtonMasInformacionC).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GetFreeNumbers task = new GetFreeNumbers();
                task.setContext(HomeScreen.this);
                task.execute();
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the views on every resume from cached data, so returning from a detail screen
        // shows the account as last loaded without a new request.
        populate();
    }
    
    
    /**
     * Loads the account for one phone number into ServerCommands.ACCOUNT and reports the outcome
     * on the UI thread; its String[] result is always null.
     */
    public class GetAccount extends ApiTask<String, Void, String[]> {


        @Override
        protected String[] doInBackground(String... phoneNumbers) {
            // Without an argument it only logs, plus a toast when SERVER_DEBUG is set; no account
            // call is made, but onPostExecute still runs and ends the refresh.
            if (phoneNumbers.length <= 0) {
                System.err.println(
                        "MenuFragmentList.GetAccount() - no phoneNumbers supplied!");
                if (ServerCommands.SERVER_DEBUG) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(HomeScreen.this,
                                    "No phone number supplied! Usage: GetAccount().execute(String phoneNumber)",
                                    Toast.LENGTH_LONG).show();
                        }
                    });
                }
            } else {
                // On error the message from ACCOUNT is toasted and a Fail login event is tracked;
                // mLastValidLine stays unchanged, so onPostExecute moves the spinner back to the
                // last line that loaded.
                if (ServerCommands.getInstance().account(phoneNumbers[0])
                        .isError()) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(HomeScreen.this, ServerCommands.ACCOUNT
                                    .getMessage(mContext), Toast.LENGTH_LONG).show();
                        }
                    });
                    LoginScreen.trackLogin("Fail", ServerCommands.ACCOUNT.pnt(),
                            ServerCommands.ACCOUNT.getCurrentPhone());
                } else {
                    // On success the Success event is tracked and the loaded line becomes the last
                    // valid one before populate is queued.
                    LoginScreen.trackLogin("Success", ServerCommands.ACCOUNT.pnt(),
                            ServerCommands.ACCOUNT.getCurrentPhone());
                    mLastValidLine = ServerCommands.ACCOUNT.getCurrentPhone();
                    // populate touches views, so it is posted to the UI thread instead of being
                    // called from doInBackground.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            populate();
                        }
                    });
                }
            }
            return null;
        }


        @Override
        protected void onPostExecute(String[] result) {
            // Selects the first spinner entry equal to mLastValidLine; if none matches, the
            // selection is left as it is.
            Spinner s = (Spinner) findViewById(R.id.spinnerLine);
            
            for(int i = 0; i < s.getCount(); i++) {
                String line = s.getAdapter().getItem(i).toString();
                if (line.equals(mLastValidLine)) {
                    s.setSelection(i);
                    break;
                }
            }
            
            // Runs for every outcome, including a missing argument or a failed call, so the pull
            // indicator does not stay showing.
            mPullRefreshScrollView.onRefreshComplete();
            
            super.onPostExecute(result);
        }


    }

    /**
     * Calls userinfo on the server; on error it toasts the USER_INFO message, otherwise it opens
     * MiPerfilScreen with an Intent that carries no extras.
     */
    public class GetUserInfo extends ApiTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... v) {
            // The toast is posted with runOnUiThread because doInBackground is not run on the UI
            // thread.
            if (ServerCommands.getInstance().userinfo().isError()) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(mContext, ServerCommands.USER_INFO
                                .getMessage(mContext), Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                Intent i = new Intent(mContext, MiPerfilScreen.class);

                startActivity(i);
            }
            return null;
        }

    }

    /**
     * Calls credit on the server; on error it toasts the CREDIT message, otherwise it opens
     * MiSaldoScreen with an Intent that carries no extras.
     */
    public class GetCredit extends ApiTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... v) {
            if (ServerCommands.getInstance().credit().isError()) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(mContext, ServerCommands.CREDIT
                                .getMessage(mContext), Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                Intent i = new Intent(mContext,
                        MiSaldoScreen.class);
                startActivity(i);
            }
            return null;
        }
    }

    /**
     * Calls invoice on the server; on error it toasts the INVOICE message, otherwise it opens
     * MisFacturasScreen with an Intent that carries no extras.
     */
    public class GetInvoice extends ApiTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... v) {
            if (ServerCommands.getInstance().invoice().isError()) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(mContext, ServerCommands.INVOICE
                                .getMessage(mContext), Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                Intent i = new Intent(mContext, MisFacturasScreen.class);
                startActivity(i);
            }
            return null;
        }

    }

    /**
     * Calls freeNumbers on the server; on error it toasts the FREE_NUMBERS message, otherwise it
     * opens MisNumerosFreeScreen with an Intent that carries no extras.
     */
    public class GetFreeNumbers extends ApiTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... v) {
            if (ServerCommands.getInstance().freeNumbers().isError()) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(mContext, ServerCommands.FREE_NUMBERS
                                .getMessage(mContext), Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                Intent i = new Intent(mContext,
                        MisNumerosFreeScreen.class);
                startActivity(i);
            }
            return null;
        }
    }

    /**
     * Calls usage on the server and opens MisConsumosScreen only on success; on error it opens
     * nothing and shows no message.
     */
    public class GetUsageMisConsumos extends ApiTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... v) {
            if (!ServerCommands.getInstance().usage().isError()) {
                Intent i = new Intent(mContext, MisConsumosScreen.class);
                startActivity(i);
            }
            return null;
        }
    }

}
