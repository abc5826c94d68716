/*
 * Shows the account home screen for the selected phone line: holder name, plan, client number,
 * balance, dates and a row of action buttons chosen by the line's type ("P", "A" or "C"). On each
 * resume it styles and wires the views inside the sliding menu's content, fills them from mAccount
 * through populate, re-selects mLastValidLine in the line spinner, and may then finish and
 * relaunch itself according to a "restart" intent extra. Picking a different line in the spinner,
 * or pulling to refresh, starts GetAccountHome. That task fetches the account on a worker thread,
 * stores it in mAccount and mLastValidLine, and re-runs populate on the UI thread without
 * rebuilding the spinner. A temporary banner shows a success message handed in through the
 * launching intent.
 */
package com.callarix;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import ar.com.callarix.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.callarix.async.ApiTask;
import com.callarix.comm.AccountInfo;
import com.callarix.comm.Login;
import com.callarix.comm.ServerCommands;
import com.callarix.comm.SnitchUtils;
import com.callarix.util.MPrefs;
import com.callarix.util.Util;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class HomeScreenWithNav extends SideNavActivity  {

	public static final String TAG = "HomeScreenWithNav";
    public static final String PRICE_PLAN_INFO_URL = "/pricePlanInformation";
    /**
     * Display time for a success banner: 8 * 1000 = 8000 ms, so 8 seconds.
     */
    private static final int SHOW_MESSAGE_DURATION = 8 * 1000; 
    /**
     * Display time for a non-success banner: 999999 ms, roughly 16.7 minutes.
     */
    private static final int SHOW_MESSAGE_DURATION_LONG = 999999;
    private PricePlanInfoTask mTask;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	SnitchUtils.trackView("Home");
    	setContentView(R.layout.home_screen);
    	this.initActiveScreen(ActiveScreen.HOME);
    	Bundle extras = this.getIntent().getExtras();
    	String message = "";
    	// Only the SUCCESS_MESSAGE extra is read. A missing, null or empty value shows nothing,
    	// and a non-empty value is shown as a success banner for SHOW_MESSAGE_DURATION.
    	if (extras != null) {
    		if (extras.containsKey(GestionaTusLineas.SUCCESS_MESSAGE) ) {
	    		message = extras.getString(GestionaTusLineas.SUCCESS_MESSAGE);
	    	}
    		if (message != null && !message.equals("")) {
    			this.showMessage(message, true);
    		}
    	}
    } 
    
	@Override 
	public void onResume() {
	    super.onResume();
	    // Fonts and click listeners are applied again on every resume. They go to the views inside
	    // the sliding menu's content, the same tree that populate fills and that the spinner
	    // lookups use.
	    this.setupXmlElements(this.mSlidingMenu.getContent());
	    // This must run before the next line, because it is what assigns mPullRefreshScrollView.
	    // GetAccountHome.onPostExecute later calls onRefreshComplete on that field.
	    this.setupPullToRefresh(); 
	    mScrollView = mPullRefreshScrollView.getRefreshableView();
	    // Called with onFirstLoad true, so the spinner's adapter is rebuilt from the account's
	    // registered numbers every time the screen resumes.
	    this.populate(this.mSlidingMenu.getContent()); 
	    // Runs after populate, so mLastValidLine wins over populate's own preselection of the
	    // current phone whenever it appears in the rebuilt list.
	    this.updateSpinnerSelectedHome();
    	this.printMemoryDebug();
    	
    	// When restart() returns true, this instance finishes and its own intent is started again
    	// with restart=restarted. The new instance then reads that value and does not relaunch on
    	// its first resume.
    	if (this.restart()) {
    		this.finish();
    		startActivity(getIntent().putExtra("restart", "restarted"));
    	}
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	}
	
	/**
	 * Written into the restart extra once a relaunch has been seen. restart() treats it like any
	 * value other than "restarted".
	 */
	private String DONT_RESTART = "dontrestart";
	/**
	 * Decides from the intent's "restart" extra whether onResume relaunches the activity. Only the
	 * value "restarted" returns false; no extras, a missing key (read as "") or any other value
	 * returns true. Example: a first launch without extras returns true. The relaunched intent
	 * carries "restarted", so that call returns false and overwrites the extra with DONT_RESTART.
	 * A later resume of that same instance then returns true again.
	 */
	private boolean restart() {
		boolean restart = true;
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			String v = bundle.getString("restart");
			if (v == null) {
				v = "";
			}
			if (v.equals("restarted")) {
				restart = false;
				this.getIntent().putExtra("restart", DONT_RESTART);
				this.getIntent().setAction("actionstring" + System.currentTimeMillis()); // unique action for each restart
			}
		} else {
			System.err.println("+restarting");
		}

		return restart;
	}
	
	/**
	 * Logs native and Java heap usage in megabytes. The native figures are divided as doubles. The
	 * Runtime figures are divided as longs before becoming Double, so they come out as whole
	 * megabytes: 3,670,016 bytes / 1,048,576 gives 3, which prints as 3.00.
	 */
	private void printMemoryDebug() {
		Double allocated = new Double(Debug.getNativeHeapAllocatedSize())/new Double(1048576);
		Double available = new Double(Debug.getNativeHeapSize())/1048576.0;
		Double free = new Double(Debug.getNativeHeapFreeSize())/1048576.0;
		// Setting both the minimum and the maximum to two fraction digits makes every value print
		// in the form 12.50.
		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(2);
		df.setMinimumFractionDigits(2);

		Log.d("tag", "debug. =================================");
		Log.d("tag", "debug.heap native: allocated " + df.format(allocated) + "MB of " + df.format(available) + "MB (" + df.format(free) + "MB free)");
		Log.d("tag", "debug.memory: allocated: " + df.format(new Double(Runtime.getRuntime().totalMemory()/1048576)) + "MB of " + df.format(new Double(Runtime.getRuntime().maxMemory()/1048576)) + "MB (" + df.format(new Double(Runtime.getRuntime().freeMemory()/1048576)) +"MB free)");
	}
	
	/**
	 * Pull-to-refresh wrapper looked up by setupPullToRefresh. GetAccountHome ends its refresh
	 * animation when a load finishes.
	 */
	protected PullToRefreshScrollView mPullRefreshScrollView = null;
	/**
	 * The ScrollView inside the wrapper, taken in onResume once the wrapper is assigned.
	 */
	protected ScrollView mScrollView = null;
	
	/**
	 * A pull reloads the account for whichever line the spinner shows at the moment of the pull,
	 * not the line that was first loaded.
	 */
	private void setupPullToRefresh() {
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
	        @Override
	        public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
	        	String phoneNumber = ((Spinner) findViewById(R.id.spinnerLineHome)).getSelectedItem().toString();
	        	updateScreenWithNumber(phoneNumber);
	        }
	    });
	}
	
	/**
	 * Builds a new GetAccountHome on each call, because an AsyncTask instance can be executed only
	 * once. The screen updates through that task's doInBackground and onPostExecute.
	 */
	private void updateScreenWithNumber(String phoneNumber) {
    	GetAccountHome task = new GetAccountHome();
		task.setContext(HomeScreenWithNav.this);
		task.execute(phoneNumber);
    }
	
    /**
     * Fill used on resume. It rebuilds the line spinner as well as the text fields.
     */
    public void populate(View view) {
		this.populate(view, true);
	}
	
	/**
	 * Fills the home views from mAccount. Every value starts as an empty string or an empty list,
	 * so with a null account, null account info or an exception while reading, the labels get
	 * empty text and the spinner gets no entries. With onFirstLoad false, as after GetAccountHome,
	 * the existing spinner adapter and selection are kept and only the rest is updated.
	 */
	public void populate(View view, boolean onFirstLoad) {
		AccountInfo accountInfo = null;
		if (mAccount != null) {
			accountInfo = mAccount.getAccount();
		} else {
			Log.e(TAG, "Error initializing navbar: account is null");
		}
		
		// defaults
		String clientNumber = "";
		String currentNumber = "";
		ArrayList<String> phoneNumbers = new ArrayList<String>(0);
		String numberType = "";
		String currentDate = "";
		
		// The try covers only the reads. An exception is logged, and any values read before the
		// failure stay alongside the defaults for the rest.
		try {
			if (accountInfo != null) {
				clientNumber = accountInfo.getAccountHolderNumber();
				currentNumber = mAccount.getCurrentPhone();
				phoneNumbers = accountInfo.getRegisteredPhoneNumbers();
				numberType = accountInfo.getPhoneNumberType();
				currentDate = accountInfo.getCurrentDate();
			} else {
				Log.e(TAG, "Error initializing navbar: accountInfo is null");
			}				
		} catch (Exception e) {
			Log.e(TAG, "Error initializing navbar", e);
		}

		// ACCOUNT INFO 
		TextView tvClientNumber = (TextView) view.findViewById(R.id.tvClientNumber);
		tvClientNumber.setText(clientNumber);
		

		Spinner s = (Spinner) view.findViewById(R.id.spinnerLineHome);		
	
		// Entries are added in the order getRegisteredPhoneNumbers returns them, and currentNumber
		// is preselected. Example: numbers [A, B, C] with current B give actual = 1. If current
		// matches none of them, actual stays 0 and the first entry is selected.
		if (onFirstLoad) {
			ArrayAdapter<CharSequence> adapter = new ArrayAdapter(this,  R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			 
			
			 int ctr = 0;
			 int actual = 0;
			 for (String phoneNumber: phoneNumbers) {
				 adapter.add(phoneNumber);
				 if (phoneNumber.equals(currentNumber)) {
					 actual = ctr;
				 }
				 ctr++; 
			 }
			 
			  
			 s.setAdapter(adapter);
			 s.setSelection(actual);
		}
		
		// Final copy of the line loaded by this call, compared against each later selection. Each
		// populate call replaces the listener with one holding its own copy, so after a reload the
		// comparison uses the new line.
		final String cNumber = currentNumber;
		s.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View itemView,
					int position, long id) {
				Spinner s = (Spinner) mSlidingMenu.getContent().findViewById(R.id.spinnerLineHome);		
				String sNumber = s.getSelectedItem().toString();
				System.err.println("getSelection: " + sNumber);
				// Only a selection of a different line starts a reload. An event for the line
				// already shown, such as the one for the preselected entry, only logs.
				if (!cNumber.equals(sNumber)) {
					System.err.println("they dont match: " + cNumber + " - " + sNumber);	
					updateScreenWithNumber(sNumber);
				} else {
					System.err.println("they match: " + cNumber + " - " + sNumber);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
			
		});

		// Starts with the generic prefix; the P branch below replaces it with the prepaid prefix.
		TextView tvMiSaldoPrefix = (TextView) view.findViewById(R.id.tvMiSaldoPrefix);
		tvMiSaldoPrefix.setText(R.string.home_screen_mi_saldo_prefix);

		// Type P shows the P button row and hides the next-bill label, the next-bill value and the
		// balance date. Types A and C show their own row, the next-bill fields and the date,
		// filled with currentDate. Any other type, including the empty default, leaves all of
		// these views as they already were.
		if (numberType.equals("P")) {
			view.findViewById(R.id.llButtonsPrepaidP).setVisibility(View.VISIBLE);
			view.findViewById(R.id.llButtonsControlA).setVisibility(View.GONE);
			view.findViewById(R.id.llButtonsFullC).setVisibility(View.GONE);
			view.findViewById(R.id.tvNextBillText).setVisibility(View.GONE);
			view.findViewById(R.id.tvNextBill).setVisibility(View.GONE);
			
			TextView tvPlanNote = (TextView) view.findViewById(R.id.tvPlanNote);
			tvPlanNote.setText(R.string.home_screen_note_prepaid_p);
			TextView tvMiSaldoText = (TextView) view.findViewById(R.id.tvMiSaldoText);
			tvMiSaldoText.setText(R.string.home_screen_mi_saldo_prepaid_p);
			TextView tvMiSaldoDate = (TextView) view.findViewById(R.id.tvMiSaldoDate);
			tvMiSaldoDate.setVisibility(View.GONE);
			tvMiSaldoPrefix.setText(R.string.home_screen_mi_saldo_prefix_prepaid);
		} else if (numberType.equals("A")) {
			
			view.findViewById(R.id.llButtonsControlA).setVisibility(View.VISIBLE);
			view.findViewById(R.id.llButtonsFullC).setVisibility(View.GONE);
			view.findViewById(R.id.llButtonsPrepaidP).setVisibility(View.GONE);
			view.findViewById(R.id.tvNextBillText).setVisibility(View.VISIBLE);
			view.findViewById(R.id.tvNextBill).setVisibility(View.VISIBLE);
			
			TextView tvPlanNote = (TextView) view.findViewById(R.id.tvPlanNote);
			tvPlanNote.setText(R.string.home_screen_note_control_a);
			TextView tvMiSaldoText = (TextView) view.findViewById(R.id.tvMiSaldoText);
			tvMiSaldoText.setText(R.string.home_screen_mi_saldo_control_a);
			TextView tvMiSaldoDate = (TextView) view.findViewById(R.id.tvMiSaldoDate);
			tvMiSaldoDate.setVisibility(View.VISIBLE);
			tvMiSaldoDate.setText(currentDate);
		} else if (numberType.equals("C")) {
			view.findViewById(R.id.llButtonsFullC).setVisibility(View.VISIBLE);
			view.findViewById(R.id.llButtonsControlA).setVisibility(View.GONE);
			view.findViewById(R.id.llButtonsPrepaidP).setVisibility(View.GONE);
			view.findViewById(R.id.tvNextBillText).setVisibility(View.VISIBLE);
			view.findViewById(R.id.tvNextBill).setVisibility(View.VISIBLE);
			
			TextView tvPlanNote = (TextView) view.findViewById(R.id.tvPlanNote);
			tvPlanNote.setText(R.string.home_screen_note_full_c);
			TextView tvMiSaldoText = (TextView) view.findViewById(R.id.tvMiSaldoText);
			tvMiSaldoText.setText(R.string.home_screen_mi_saldo_full_c);
			TextView tvMiSaldoDate = (TextView) view.findViewById(R.id.tvMiSaldoDate);
			tvMiSaldoDate.setVisibility(View.VISIBLE);
			tvMiSaldoDate.setText(currentDate);
		} 

		// The name stays empty when there is no account info; otherwise it passes through
		// Util.capitalize.
		String fullName = "";
		if (accountInfo != null) {
			fullName = Util.capitalize(accountInfo.getName()); 
		}
		TextView tvFullName = (TextView) view.findViewById(R.id.tvFullname);
		tvFullName.setText(fullName);
		
		// Plan, balance, closing date and balance date are written only when account info exists.
		// Without it, these views keep whatever text they already had.
		if (accountInfo != null) {
			TextView tvPlan = (TextView) view.findViewById(R.id.tvPlan);
			tvPlan.setText(accountInfo.getPlanDescription());
			
			String balance = accountInfo.getBalance();
			
			Util.displayBalance(balance
	                  	  , (TextView) view.findViewById(R.id.tvBalance)
	                  	  , (TextView) view.findViewById(R.id.tvBalanceAlternate));
	      
			TextView tvNextBill = (TextView) view.findViewById(R.id.tvNextBill);
			tvNextBill.setText(accountInfo.getClosingDate()); 		
			if(numberType.equals("P")) {
				TextView tvMiSaldoDate = (TextView) view.findViewById(R.id.tvMiSaldoDate);
				tvMiSaldoDate.setText(accountInfo.getCurrentDate());
			} else {
				TextView tvMiSaldoDate = (TextView) view.findViewById(R.id.tvMiSaldoDate);
				tvMiSaldoDate.setText(accountInfo.getCurrentDate());
			}
		}
	}
	
	private void setupXmlElements() {
		MPrefs mp = new MPrefs(this);
		
		System.err.println("HomeScreenWithNav setting font to buttons");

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
		
		mp.setFont((TextView) findViewById(R.id.btnMiPerfilP), false);
		mp.setFont((TextView) findViewById(R.id.btnMiSaldoP), false);
		mp.setFont((TextView) findViewById(R.id.btnMisNumerosFreeP), false);
		
		mp.setFont((TextView) findViewById(R.id.tvP1), false);
		mp.setFont((TextView) findViewById(R.id.tvP2), false);
		mp.setFont((TextView) findViewById(R.id.tvP3), false);
		mp.setFont((TextView) findViewById(R.id.tvP4), false);
		
		mp.setFont((TextView) findViewById(R.id.btnMiSaldoA), false);
		mp.setFont((TextView) findViewById(R.id.btnMisFacturasA), false);
		mp.setFont((TextView) findViewById(R.id.btnMisNumerosFreeA), false);
		
		mp.setFont((TextView) findViewById(R.id.tvA1), false);
		mp.setFont((TextView) findViewById(R.id.tvA2), false);
		mp.setFont((TextView) findViewById(R.id.tvA3), false);
		mp.setFont((TextView) findViewById(R.id.tvA4), false);
		
		mp.setFont((TextView) findViewById(R.id.btnMisConsumosC), false);
		mp.setFont((TextView) findViewById(R.id.btnMisFacturasC), false);
		mp.setFont((TextView) findViewById(R.id.btnMasInformacionC), false);
		
		mp.setFont((TextView) findViewById(R.id.tvC1), false);
		mp.setFont((TextView) findViewById(R.id.tvC2), false);
		mp.setFont((TextView) findViewById(R.id.tvC3), false);
		
		findViewById(R.id.llButtonMiPerfilP).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GetUserInfo task = new GetUserInfo();
				task.setContext(HomeScreenWithNav.this);
				task.execute();
			}
		});
		
		findViewById(R.id.llButtonMiSaldoP).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GetCredit task = new GetCredit();
				task.setContext(HomeScreenWithNav.this);
				task.execute();
			}
		});
		
		findViewById(R.id.llButtonMisNumerosFreeP).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GetFreeNumbers task = new GetFreeNumbers();
				task.setContext(HomeScreenWithNav.this);
				task.execute();
			}
		});
		
		findViewById(R.id.llButtonMiSaldoA).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GetCredit task = new GetCredit();
				task.setContext(HomeScreenWithNav.this);
				task.execute();
			}
		});
		
		findViewById(R.id.llButtonMisFacturasA).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GetInvoice task = new GetInvoice();
				task.setContext(HomeScreenWithNav.this);
				task.execute();
			}
		});
		
		findViewById(R.id.llButtonMisNumerosFreeA).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GetFreeNumbers task = new GetFreeNumbers();
				task.setContext(HomeScreenWithNav.this);
				task.execute();
			}
		});
		

		findViewById(R.id.llButtonMisConsumosC).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent =  new Intent(HomeScreenWithNav.this, MisConsumosYRecargasScreen.class);
				startActivity(intent);
				overridePendingTransition(R.anim.right_slide_in, R.anim.fade_out);
			}
		});
		
		findViewById(R.id.llButtonMisFacturasC).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GetInvoice task = new GetInvoice();
				task.setContext(HomeScreenWithNav.this);
				task.execute();
			}
		});
		
		findViewById(R.id.llButtonMasInformacionC).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent =  new Intent(HomeScreenWithNav.this, MasInformacionWithNav.class);
				startActivity(intent);
				overridePendingTransition(R.anim.right_slide_in, R.anim.fade_out);
			}
		});
		
		findViewById(R.id.ivIcon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				startActivity(getIntent());
			}
		});
		
		
	}
	
	/**
	 * Applies fonts and click listeners to the views under the given root, which onResume passes
	 * as the sliding menu's content. P-row buttons run GetUserInfo, GetCredit and GetFreeNumbers.
	 * A-row buttons run GetCredit, GetInvoice and GetFreeNumbers. C-row buttons open
	 * MisConsumosYRecargasScreen, run GetInvoice or open MasInformacionWithNav. Each click builds
	 * a new task with this activity as its context.
	 */
	private void setupXmlElements(View view) {
		MPrefs mp = new MPrefs(this);
		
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
		mp.setFont((TextView) view.findViewById(R.id.tvBalanceAlternate), true);
		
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
		
		view.findViewById(R.id.llButtonMiPerfilP).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GetUserInfo task = new GetUserInfo();
				task.setContext(HomeScreenWithNav.this);
				task.execute();
			}
		});
		
		view.findViewById(R.id.llButtonMiSaldoP).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GetCredit task = new GetCredit();
				task.setContext(HomeScreenWithNav.this);
				task.execute();
			}
		});
		
		view.findViewById(R.id.llButtonMisNumerosFreeP).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GetFreeNumbers task = new GetFreeNumbers();
				task.setContext(HomeScreenWithNav.this);
				task.execute();
			}
		});
		
		view.findViewById(R.id.llButtonMiSaldoA).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GetCredit task = new GetCredit();
				task.setContext(HomeScreenWithNav.this);
				task.execute();
			}
		});
		
		view.findViewById(R.id.llButtonMisFacturasA).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GetInvoice task = new GetInvoice();
				task.setContext(HomeScreenWithNav.this);
				task.execute();
			}
		});
		
		view.findViewById(R.id.llButtonMisNumerosFreeA).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GetFreeNumbers task = new GetFreeNumbers();
				task.setContext(HomeScreenWithNav.this);
				task.execute();
			}
		});
		

		// The two C-row buttons that open screens start the activity directly instead of running a
		// task, and swap the default transition for right_slide_in and fade_out.
		view.findViewById(R.id.llButtonMisConsumosC).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent =  new Intent(HomeScreenWithNav.this, MisConsumosYRecargasScreen.class);
				startActivity(intent);
				overridePendingTransition(R.anim.right_slide_in, R.anim.fade_out);
			}
		});
		
		view.findViewById(R.id.llButtonMisFacturasC).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GetInvoice task = new GetInvoice();
				task.setContext(HomeScreenWithNav.this);
				task.execute();
			}
		});
		
		view.findViewById(R.id.llButtonMasInformacionC).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent =  new Intent(HomeScreenWithNav.this, MasInformacionWithNav.class);
				startActivity(intent);
				overridePendingTransition(R.anim.right_slide_in, R.anim.fade_out);
			}
		});
		
	}
	
	/**
	 * Selects the entry equal to mLastValidLine; if none matches, the selection is left as it is.
	 */
	public void updateSpinnerSelectedHome() {
		// Looks the spinner up in the sliding menu's content, the same view tree that populate
		// fills.
		Spinner s = (Spinner) mSlidingMenu.getContent().findViewById(R.id.spinnerLineHome);		
		for (int i = 0; i < s.getCount(); i++) {
			String item = s.getAdapter().getItem(i).toString();
			if (item.equals(mLastValidLine)) {
				// Because of the break at the first match, a number listed twice selects its first
				// occurrence.
				s.setSelection(i, true);
				break;
			}
		}
		this.updateSpinnerSelected();
	}

	
	/**
	 * Loads the account for one phone number on a worker thread and refreshes the screen. On
	 * success it stores the result in mAccount and mLastValidLine and posts populate(..., false)
	 * to the UI thread. On failure it reports through apiErrorAndResetNavButtons and leaves both
	 * fields unchanged. Unless cancelled, onPostExecute then rebuilds the side nav, re-selects
	 * mLastValidLine and ends the pull-to-refresh animation.
	 */
	public class GetAccountHome extends ApiTask<String, Void, String[]> {
		
		@Override
		protected String[] doInBackground(String... phoneNumbers) {
			// Cancelling the progress dialog also cancels this task. A cancel that lands before
			// the isCancelled check below skips the request.
			mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (dialog != null) {
						dialog.cancel();
						dialog.dismiss();
						GetAccountHome.this.cancel(true);
					}
				}
			});
			
			// Make sure that at least one phoneNumber is supplied
			if (phoneNumbers.length <= 0) {
				System.err.println("MenuFragmentList.GetAccount() - no phoneNumbers supplied!");
			} else {
				
				// Check if the Task is cancelled
				if (!this.isCancelled()) {
					// Only phoneNumbers[0] is sent. After the call the code reads
					// ServerCommands.ACCOUNT as this request's result, for the error message, the
					// tracking and the new account.
					if (ServerCommands.getInstance().account(phoneNumbers[0]).isError()) {
						apiErrorAndResetNavButtons(ServerCommands.ACCOUNT.getMessage(mContext), this);
						LoginScreen.trackLogin("Fail",ServerCommands.ACCOUNT.pnt(),ServerCommands.ACCOUNT.getCurrentPhone());
					} else {
						LoginScreen.trackLogin("Success",ServerCommands.ACCOUNT.pnt(),ServerCommands.ACCOUNT.getCurrentPhone());
						// mLastValidLine changes only on success. After a failed load,
						// onPostExecute re-selects the previous good line in the spinner, undoing
						// the user's pick.
						mLastValidLine = ServerCommands.ACCOUNT.getCurrentPhone();
						mAccount = ServerCommands.ACCOUNT;
						Log.d("__BALANCE",ServerCommands.ACCOUNT.getAccount().getBalance());
						// populate touches views, so it is posted to the UI thread. It is posted
						// before doInBackground returns, so it is queued ahead of onPostExecute.
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								populate(mSlidingMenu.getContent(), false);
							}
						});
					}
				} // if
			} // else

			return null;
		}
		
		@Override
		protected void onPostExecute(String[] r) {
	    	// Runs on the UI thread after a success, a failure or a call with no number, but not
	    	// after a cancel. The side nav and the spinner selection use whatever mAccount and
	    	// mLastValidLine hold by now.
	    	setupSideNav(ACTIVE_SCREEN, mSlidingMenu.getMenu());
	    	updateSpinnerSelectedHome();
			// Also reached for loads started from the spinner or the success path of
			// PricePlanInfoTask, where no pull is in progress.
			mPullRefreshScrollView.onRefreshComplete();
			super.onPostExecute(r);
		}
		
	}

	/**
	 * Puts the text in the banner, shows it, and hides it again millis milliseconds later.
	 * Everything runs through runOnUiThread, so callers may be on any thread. The Handler is
	 * created inside that Runnable, on the main thread, so the delayed hide also runs there.
	 */
	private void showMessage_h(final String message, final int millis) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				((TextView) findViewById(R.id.tvFreeNumbersEmpty)).setText(message);
				toggleMessage(true);
				new Handler().postDelayed(new Runnable() {
		              @Override
		              public void run() {
		                  toggleMessage(false);
		              }
		            }, millis);
			}
		});
		
	}
	
	/**
	 * GONE, rather than INVISIBLE, also removes the banner's space from the layout while it is
	 * hidden.
	 */
	private void toggleMessage(boolean showMessage) {
		if (showMessage) {
    		findViewById(R.id.llFreeNumberEmptyItem).setVisibility(View.VISIBLE);
    	} else {
    		findViewById(R.id.llFreeNumberEmptyItem).setVisibility(View.GONE);
    	}
	}
	
	/**
	 * success selects 8000 ms; any other value selects 999999 ms.
	 */
	private void showMessage(final String message, final boolean success) {
		if (success) {
			this.showMessage_h(message, SHOW_MESSAGE_DURATION);
		} else {
			this.showMessage_h(message, SHOW_MESSAGE_DURATION_LONG);
		}
	}
	
	/**
	 * Posts to the URL given at construction on a worker thread and turns a non-empty response
	 * into a Login. An empty response leaves login null, and an exception yields new Login(null).
	 * On the UI thread, that value is stored in ServerCommands.LOGIN, and the line currently
	 * selected in the spinner is then reloaded.
	 */
	public class PricePlanInfoTask extends AsyncTask<Void, Void, Void> {
		
		/**
		 * Built in doInBackground and read in onPostExecute; AsyncTask runs these two one after
		 * the other.
		 */
		Login login;
		ServerCommands serverCmd;
		private Activity mActivity;
		private String urlPricePlanInfo;
		
		public PricePlanInfoTask(Activity activity, String url) {
			this.mActivity = activity;
			this.urlPricePlanInfo = url;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			ArrayList<String> ret = new ArrayList<String>();
			login = null;
			serverCmd = ServerCommands.getInstance();
			Log.d("__INICIANDO TASK PRICEPLAINFO", "Iniciando Task para buscar informações do plano e bill");
			
			//get price plan data
			try {
				// The response list is passed whole to the Login constructor; a non-empty size is
				// the only check made.
				ret = serverCmd.postRequest_h(this.urlPricePlanInfo);
				
				if(ret.size()>0)
					login = new Login(ret);
				
			} catch (Exception e) {
				Log.e("ServerCommands.login()", e.toString());
				login = new Login(null);
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(final Void result) {
			
			// The shared ServerCommands.LOGIN is overwritten even when login is null.
			ServerCommands.LOGIN = login;		
			// Reads the spinner through the outer activity's findViewById, so it reloads whatever
			// line the home screen shows when the task finishes.
			String phoneNumber = ((Spinner) findViewById(R.id.spinnerLineHome)).getSelectedItem().toString();
        	updateScreenWithNumber(phoneNumber);  
			
		}
	}
	
}
