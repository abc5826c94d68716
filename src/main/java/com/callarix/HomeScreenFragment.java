/*
 * Shows the account summary kept in the shared ServerCommands.ACCOUNT state: client number, a
 * spinner of the registered lines, the button group for the plan type, name, plan, balance and
 * dates. onResume fills the retained view through populate. Choosing a different line in the
 * spinner, or pulling to refresh, starts a GetAccount task that loads that line's account in the
 * background. On success the task records the line as the last valid one and repopulates on the UI
 * thread; on failure it shows the server message. onPostExecute then puts the spinner back on the
 * last valid line and ends the refresh animation, so mBaseView must already be set by
 * onCreateView.
 */
package com.callarix;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class HomeScreenFragment extends Fragment {
	public final static String TAG = "HomeScreenFragment";

	private PullToRefreshScrollView mPullRefreshScrollView = null;
    private ScrollView mScrollView = null;
	private View mBaseView = null;
	/**
	 * The line whose account last loaded. populate sets it from the current phone and GetAccount
	 * sets it on success. onPostExecute uses it to reselect the matching spinner item, which
	 * undoes a failed switch. It is empty until the first populate.
	 */
	private String mLastValidLine = "";

	/**
	 * setRetainInstance(true) keeps this instance, and so its view and field references, when the
	 * activity is recreated.
	 */
	public HomeScreenFragment() {
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Fonts are applied once per inflation here, while the account data is only filled in by
		// populate from onResume.
		mBaseView = inflater.inflate(R.layout.home_screen, null);
		setupXmlElements(mBaseView, getActivity());
		
        mPullRefreshScrollView = (PullToRefreshScrollView) mBaseView.findViewById(R.id.pull_refresh_scrollview);
        
        mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// A refresh reloads the spinner's selected line even when it is already the
				// current one. The spinner listener, by contrast, skips that case.
				updateScreenWithNumber(((Spinner)mBaseView.findViewById(R.id.spinnerLine)).getSelectedItem().toString());
			}
        });
        
        mScrollView = mPullRefreshScrollView.getRefreshableView();

        return mBaseView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

    /**
     * Each call starts a new GetAccount. The activity is given as its context because the task
     * needs an Activity to post toasts and repopulate on the UI thread.
     */
    private void updateScreenWithNumber(String selectedNumber)
    {
        GetAccount task = new GetAccount();
        task.setContext(getActivity());
        task.execute(selectedNumber);
    }
	
	public void populate(final View view, final Context context) {

		// Every value shown comes from ServerCommands.ACCOUNT, so the screen reflects whatever the
		// most recent account call stored there.
		String acctHolderNumber = ServerCommands.ACCOUNT.getAccount().getAccountHolderNumber();
		((TextView) view.findViewById(R.id.tvClientNumber)).setText(acctHolderNumber);        
        
        //the line that is currently active for the account
        final String currentLine = ServerCommands.ACCOUNT.getCurrentPhone();
        // Recording the active line here lets a later failed switch return the spinner to it.
        mLastValidLine = currentLine;

        //put the phone numbers inside the spinner
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(context, R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // ctr tracks the adapter position of each number, and actual keeps the position of the
        // current line. For example, with numbers [A, B, C] and B current, actual ends at 1. If
        // the current line is not in the list, actual stays 0 and the first number is selected.
        int ctr = 0;
        int actual = 0;
        for(String number : ServerCommands.ACCOUNT.getAccount().getRegisteredPhoneNumbers())
        {
            adapter.add(number);
            if( number.equals(currentLine)){
                    actual = ctr;
            }
            ctr++;
        }
        Spinner s = (Spinner) view.findViewById(R.id.spinnerLine);
        s.setAdapter(adapter);
        s.setSelection(actual);

        // Selections of the line that is already current are ignored by the comparison below. This
        // includes one the spinner may report when it first lays out, and the reselection made by
        // onPostExecute. Only a real switch to another line calls the server.
        s.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View convertView, int position, long id)
            {
                Spinner s = (Spinner) view.findViewById(R.id.spinnerLine);
                String selectedNumber = s.getSelectedItem().toString();
                String currentNumber = ServerCommands.ACCOUNT.getCurrentPhone();
                System.err.println("getSelection: " + selectedNumber);

                if(!currentNumber.equals(selectedNumber))
                {
                    System.err.println("they dont match: " + currentNumber + " - " + selectedNumber);
                    updateScreenWithNumber(selectedNumber);
                }
                else
                    System.err.println("they match: " + currentNumber + " - " + selectedNumber);        
            

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });

		// pnt picks one of three button layouts: "P", "A" or "C". The saldo prefix was just reset
		// to its default because only the "P" branch overrides it. Without that reset, a switch
		// from a prepaid line to another type would keep the prepaid prefix. For any other value,
		// the visibilities and plan note keep their previous state.
		String pnt = ServerCommands.ACCOUNT.getAccount().getPhoneNumberType();

		((TextView) view.findViewById(R.id.tvMiSaldoPrefix)).setText(R.string.home_screen_mi_saldo_prefix);

		// set the buttons according to pnt
		if (pnt.equals("P")) {
			// Each branch sets all three button groups and both next-bill views explicitly.
			// populate reruns on the same view when the user switches between lines of different
			// types.
			view.findViewById(R.id.llButtonsPrepaidP).setVisibility(View.VISIBLE);
			view.findViewById(R.id.llButtonsControlA).setVisibility(View.GONE);
			view.findViewById(R.id.llButtonsFullC).setVisibility(View.GONE);
			// next bill lines not visible
			view.findViewById(R.id.tvNextBillText).setVisibility(View.GONE);
			view.findViewById(R.id.tvNextBill).setVisibility(View.GONE);
			// note under area changes
			((TextView) view.findViewById(R.id.tvPlanNote)).setText(R.string.home_screen_note_prepaid_p);
			// mi saldo changes
			((TextView) view.findViewById(R.id.tvMiSaldoPrefix)).setText(R.string.home_screen_mi_saldo_prefix_prepaid);
		} else if (pnt.equals("A")) {
			view.findViewById(R.id.llButtonsControlA).setVisibility(View.VISIBLE);
			view.findViewById(R.id.llButtonsFullC).setVisibility(View.GONE);
			view.findViewById(R.id.llButtonsPrepaidP).setVisibility(View.GONE);
			// next bill lines visible
			view.findViewById(R.id.tvNextBillText).setVisibility(View.VISIBLE);
			view.findViewById(R.id.tvNextBill).setVisibility(View.VISIBLE);
			// note under area changes
			((TextView) view.findViewById(R.id.tvPlanNote)).setText(R.string.home_screen_note_control_a);
		} else if (pnt.equals("C")) {
			view.findViewById(R.id.llButtonsFullC).setVisibility(View.VISIBLE);
			view.findViewById(R.id.llButtonsControlA).setVisibility(View.GONE);
			view.findViewById(R.id.llButtonsPrepaidP).setVisibility(View.GONE);
			// next bill lines visible
			view.findViewById(R.id.tvNextBillText).setVisibility(View.VISIBLE);
			view.findViewById(R.id.tvNextBill).setVisibility(View.VISIBLE);
			// note under area changes
			((TextView) view.findViewById(R.id.tvPlanNote)).setText(R.string.home_screen_note_full_c);
		}

		// The account name is passed through Util.capitalize before it is displayed.
		String fullname = Util.capitalize(ServerCommands.ACCOUNT.getAccount().getName());

		((TextView) view.findViewById(R.id.tvFullname)).setText(fullname);

		((TextView) view.findViewById(R.id.tvPlan)).setText(ServerCommands.ACCOUNT.getAccount().getPlanDescription());

		((TextView) view.findViewById(R.id.tvBalance)).setText(ServerCommands.ACCOUNT.getAccount().getBalance());

		((TextView) view.findViewById(R.id.tvNextBill)).setText(ServerCommands.ACCOUNT.getAccount().getClosingDate());

		// For prepaid "P" the date beside the balance is the current date; every other type shows
		// the expiry date.
		if (pnt.equals("P")) {
			((TextView) view.findViewById(R.id.tvMiSaldoDate)).setText(ServerCommands.ACCOUNT.getAccount().getCurrentDate());
		} else {
			((TextView) view.findViewById(R.id.tvMiSaldoDate)).setText(ServerCommands.ACCOUNT.getAccount().getExpiryDate());
		}
	}

	/**
	 * Fonts are set on the buttons and labels of all three plan groups, because all of them are in
	 * the layout whatever their visibility. The second argument differs between views.
	 */
	private void setupXmlElements(View view, Context context) {
		MPrefs mp = new MPrefs(context);
		mp.setFont((TextView) view.findViewById(R.id.tvHola), true);
		mp.setFont((TextView) view.findViewById(R.id.tvFullname), true);
		mp.setFont((TextView) view.findViewById(R.id.tvPlanText), true);
		mp.setFont((TextView) view.findViewById(R.id.tvPlan), true);
		mp.setFont((TextView) view.findViewById(R.id.tvClientNumberText), true);
		mp.setFont((TextView) view.findViewById(R.id.tvClientNumber), true);
		mp.setFont((TextView) view.findViewById(R.id.tvNextBillText), true);
		mp.setFont((TextView) view.findViewById(R.id.tvNextBill), true);
		mp.setFont((TextView) view.findViewById(R.id.tvPlanNote), false);
		mp.setFont((TextView) view.findViewById(R.id.tvMiSaldoText), true);
		mp.setFont((TextView) view.findViewById(R.id.tvMiSaldoPrefix), false);
		mp.setFont((TextView) view.findViewById(R.id.tvMiSaldoDate), false);
		mp.setFont((TextView) view.findViewById(R.id.tvMiSaldoSuffix), false);
		mp.setFont((TextView) view.findViewById(R.id.tvBalance), false);
		mp.setFont((TextView) view.findViewById(R.id.btnMiPerfilP), false);
		mp.setFont((TextView) view.findViewById(R.id.btnMiSaldoP), false);
		mp.setFont((TextView) view.findViewById(R.id.btnMisNumerosFreeP), false);
		mp.setFont((TextView) view.findViewById(R.id.tvP1), false);
		mp.setFont((TextView) view.findViewById(R.id.tvP2), false);
		mp.setFont((TextView) view.findViewById(R.id.tvP3), false);
		mp.setFont((TextView) view.findViewById(R.id.tvP4), false);
		mp.setFont((TextView) view.findViewById(R.id.btnMiSaldoA), false);
		mp.setFont((TextView) view.findViewById(R.id.btnMisFacturasA), false);
		mp.setFont((TextView) view.findViewById(R.id.btnMisNumerosFreeA), false);
		mp.setFont((TextView) view.findViewById(R.id.tvA1), false);
		mp.setFont((TextView) view.findViewById(R.id.tvA2), false);
		mp.setFont((TextView) view.findViewById(R.id.tvA3), false);
		mp.setFont((TextView) view.findViewById(R.id.tvA4), false);
		mp.setFont((TextView) view.findViewById(R.id.btnMisConsumosC), false);
		mp.setFont((TextView) view.findViewById(R.id.btnMisFacturasC), false);
		mp.setFont((TextView) view.findViewById(R.id.btnMasInformacionC), false);
		mp.setFont((TextView) view.findViewById(R.id.tvC1), false);
		mp.setFont((TextView) view.findViewById(R.id.tvC2), false);
		mp.setFont((TextView) view.findViewById(R.id.tvC3), false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Repopulating on every resume keeps the screen in step with any change to
		// ServerCommands.ACCOUNT made while the fragment was in the background.
		populate(mBaseView, getActivity());
	}

	/**
	 * A non-static inner class, so the task can call populate and read or write mBaseView,
	 * mLastValidLine and mPullRefreshScrollView of its fragment.
	 */
	public class GetAccount extends ApiTask<String, Void, String[]> {
        
		@Override
		protected String[] doInBackground(String... phoneNumbers) {
			// Only the first phone number is used; any extra arguments are ignored.
			if (phoneNumbers.length > 0) {
				// The account call's result decides the branch. Both branches then read the
				// message, plan type and current phone from ServerCommands.ACCOUNT.
				if (ServerCommands.getInstance().account(phoneNumbers[0]).isError()) {
					// doInBackground runs off the UI thread, so the Toast has to be posted back to
					// it, through the task's activity: getActivity() is null once the fragment is
					// detached.
					((Activity) mContext).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(mContext, ServerCommands.ACCOUNT.getMessage(mContext), Toast.LENGTH_LONG).show();
						}
					});
					// Both outcomes are reported through LoginScreen.trackLogin, with the plan
					// type and the current phone.
					LoginScreen.trackLogin("Failure", ServerCommands.ACCOUNT.pnt(), ServerCommands.ACCOUNT.getCurrentPhone());
				} else {
                    LoginScreen.trackLogin("Success", ServerCommands.ACCOUNT.pnt(), ServerCommands.ACCOUNT.getCurrentPhone());
                    // Written on the background thread and read later on the UI thread by
                    // onPostExecute, to reselect this line in the spinner.
                    mLastValidLine = ServerCommands.ACCOUNT.getCurrentPhone();
                    //make the main thread populate with the new line
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            populate(mBaseView, mContext);
                        }
                   });

                  
				}
			} else {
				// With no number, nothing is requested. The problem is only logged, plus a toast
				// when ServerCommands.SERVER_DEBUG is set.
				System.err.println("MenuFragmentList.GetAccount() - no phoneNumbers supplied!");
				if (ServerCommands.SERVER_DEBUG) {
					((Activity) mContext).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(mContext, "No phone number supplied! Usage: GetAccount().execute(String phoneNumber)", Toast.LENGTH_LONG).show();
						}
					});
				}

			}
			// The task never produces a result; onPostExecute does not use it.
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// The loop looks for mLastValidLine among the spinner's items. For example, with items
			// [A, B, C], a failed switch to C while B is the last valid line selects position 1.
			// If no item matches, the selection is left unchanged.
			Spinner s = (Spinner)mBaseView.findViewById(R.id.spinnerLine);
			for(int i = 0; i < s.getCount(); i++){
				String line = s.getAdapter().getItem(i).toString();
				// Setting the spinner back to the last line that loaded successfully undoes a
				// failed switch. Before any switch, mLastValidLine is the line populate() showed.
				if(line.equals(mLastValidLine)){
					s.setSelection(i);
					break;
				}
			}
			
			// This runs after spinner-triggered loads too, when no pull is in progress, as well as
			// after a pull to refresh.
			mPullRefreshScrollView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
}
