/*
 * Shows the user's plan and service links inside the side-navigation shell, and can flash a
 * one-off message passed in the starting Intent. onCreate sets the layout and shows any add or
 * remove message. onResume then calls makeUI, which reads the account from the shared
 * ServerCommands.ACCOUNT, styles the header by phone number type, hides rows that do not apply and
 * wires each row to its screen or to GetFreeNumbersTask. Messages go through showMessage, which
 * picks a duration, and then showMessage_h, which shows the message view on the UI thread and
 * posts its own hide.
 */
package com.callarix;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import ar.com.callarix.R;

import com.callarix.async.GetFreeNumbersTask;
import com.callarix.comm.Account;
import com.callarix.comm.AccountInfo;
import com.callarix.comm.ServerCommands;
import com.callarix.comm.SnitchUtils;
import com.callarix.util.MPrefs;

public class MiPlanYServiciosWithNav extends SideNavActivity {

	public static final String TAG = MiPlanYServiciosScreen.class.getSimpleName();
	
	/**
	 * Header colors: makeUI uses black, dark blue and cyan for type "P" accounts, and dark blue
	 * with light blue for other accounts.
	 */
	public static final int textColorBlueDark = Color.rgb(0, 92, 132);
	public static final int textColorBlack = Color.rgb(0, 0, 0);
	public static final int textColorCyan = Color.rgb(0, 198, 215);
	public static final int textColorBlueLight = Color.rgb(0, 134, 195);
	
	private TextView tvPlanName; 
	private TextView tvMonthlySubscriptionText;
	private TextView tvMonthlySubscription;
	
	/**
	 * Display times in milliseconds for showMessage: 8000 ms for a success, and 999999 ms (about
	 * 16.7 minutes) otherwise.
	 */
	private static final int SHOW_MESSAGE_DURATION = 8000;
	private static final int SHOW_MESSAGE_DURATION_LONG = 999999;
	private Account mAccount;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		SnitchUtils.trackView("Mi plan y servicios");        
        setContentView(R.layout.mi_linea_screen);
        
        initActiveScreen(ActiveScreen.MI_LINEA);
        
        // Get the Intent that started this activity and extract the string
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			String serviceText = null;
			// The add message takes precedence when both keys are present. With neither key, or a
			// key holding a null value, serviceText stays null, and then no message is shown.
			if (extras.containsKey(MiPlanYServiciosScreen.SUCCESS_MESSAGE_ADD_PLAN_SERVICE)) {
				serviceText = extras.getString(MiPlanYServiciosScreen.SUCCESS_MESSAGE_ADD_PLAN_SERVICE);
			} else if (extras.containsKey(MiPlanYServiciosScreen.SUCCESS_MESSAGE_REMOVE_PLAN_SERVICE)) {						
				serviceText = extras.getString(MiPlanYServiciosScreen.SUCCESS_MESSAGE_REMOVE_PLAN_SERVICE);
			}
			if (serviceText != null)
				showMessage(serviceText, true);
		}
    }
    
    @Override
	public void onResume() 
	{	
		super.onResume();
		// Runs on every resume, so the header reflects whatever ServerCommands.ACCOUNT holds when
		// the screen comes back, and the click listeners are set again each time.
		makeUI(mSlidingMenu.getContent());
	}
    
    private void makeUI(View v) {
    	
    	// With no account, accountInfo stays null and accountType stays empty, so neither styling
    	// branch below runs and no row is hidden.
    	mAccount = ServerCommands.ACCOUNT;
    	AccountInfo accountInfo = null;
    	String accountType = "";
    	if (mAccount != null) {						
			accountInfo = mAccount.getAccount();
			accountType = accountInfo.getPhoneNumberType();
		}
    	tvPlanName = (TextView) v.findViewById(R.id.tvPlanName); 
    	tvMonthlySubscriptionText = (TextView) v.findViewById(R.id.tvMontlySubscriptionText);
    	tvMonthlySubscription = (TextView) v.findViewById(R.id.tvMontlySubscription);
    	
		MPrefs mp = new MPrefs(this);
        mp.setFont((TextView) v.findViewById(R.id.tvMiLinea), true);
        mp.setFont(tvPlanName, true);
        mp.setFont(tvMonthlySubscriptionText, true);
        mp.setFont(tvMonthlySubscription, true);
        mp.setFont((TextView) v.findViewById(R.id.tvVerAdquirirServicios), true);
        mp.setFont((TextView) v.findViewById(R.id.tvCambiarMiPlan), true);
        mp.setFont((TextView) v.findViewById(R.id.tvPromociones), true);
        mp.setFont((TextView) v.findViewById(R.id.tvNumerosFree), true);
        
	    // Type "P" shows the account holder's name and number; any other type with account data
	    // shows the plan description and the monthly fee.
	    if (accountType.equals("P")) {
	    	tvPlanName.setText(accountInfo.getName());
	    	tvPlanName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
	    	tvPlanName.setTextColor(textColorBlack);
	    	tvMonthlySubscriptionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
	    	tvMonthlySubscriptionText.setTextColor(textColorBlueDark);
	    	tvMonthlySubscriptionText.setText(getResources().getString(R.string.mi_perfil_screen_numero));
			tvMonthlySubscription.setText(accountInfo.getAccountHolderNumber());
			tvMonthlySubscription.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
			tvMonthlySubscription.setTextColor(textColorCyan);
		} else if (accountInfo != null) {
			tvPlanName.setText(accountInfo.getPlanDescription());
			tvPlanName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
	    	tvPlanName.setTextColor(textColorBlueDark);
			tvMonthlySubscriptionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
	    	tvMonthlySubscriptionText.setTextColor(textColorBlueLight);
			tvMonthlySubscriptionText.setText(getResources().getString(R.string.mi_linea_monthly_subscription));
			tvMonthlySubscription.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
			tvMonthlySubscription.setTextColor(textColorBlueDark);
			// An empty fee string is shown as "$ --" instead of a blank.
			tvMonthlySubscription.setText(!(accountInfo.getMonthlySubscription()).equals("") ? accountInfo.getMonthlySubscription() : "$ --");
		}
	    
		// Type "C" hides the free numbers row, types "A" and "P" hide the plan detail row, and any
		// other type keeps both rows.
		if (accountType.equals("C")) {
			v.findViewById(R.id.rlNumerosFree).setVisibility(View.GONE);
		} else if (accountType.equals("A") || accountType.equals("P")) {
			v.findViewById(R.id.rlDetalleMiPlan).setVisibility(View.GONE);			
		}
			
		// Each of the four navigation rows opens its screen with the same slide-in and fade-out
		// transition.
		v.findViewById(R.id.rlDetalleMiPlan).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(MiPlanYServiciosWithNav.this, MiPlanActualScreen.class);
				startActivity(i);
				overridePendingTransition(R.anim.right_slide_in, R.anim.fade_out);
			}
		});
		
		v.findViewById(R.id.rlVerAdquirirServicios).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(MiPlanYServiciosWithNav.this, MiPlanYServiciosScreen.class);
				startActivity(i);
				overridePendingTransition(R.anim.right_slide_in, R.anim.fade_out);
			}
		});
		
		v.findViewById(R.id.rlCambiarMiPlan).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(MiPlanYServiciosWithNav.this, CambiarMiPlanScreen.class);
				startActivity(i);
				overridePendingTransition(R.anim.right_slide_in, R.anim.fade_out);
			}
		});
		
		v.findViewById(R.id.rlPromociones).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(MiPlanYServiciosWithNav.this, MisPromociones.class);
				startActivity(i);
				overridePendingTransition(R.anim.right_slide_in, R.anim.fade_out);
			}
		});
		
		// The free numbers row opens no screen itself; it runs a background GetFreeNumbersTask
		// with this activity as its context.
		v.findViewById(R.id.rlNumerosFree).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				GetFreeNumbersTask task = new GetFreeNumbersTask();
				task.setContext(MiPlanYServiciosWithNav.this);
				task.execute();
			}
		});
    }
    
    /**
     * Posting through runOnUiThread lets this be called from any thread. The Handler is created
     * inside that Runnable, so it belongs to the main thread, and the hide also runs there after
     * millis.
     */
    private void showMessage_h(final String message, final int millis) {
		runOnUiThread(new Runnable() {
			public void run() {
				((TextView)findViewById(R.id.tvFreeNumbersEmpty)).setText(message);
				toggleMessage(true);  // Displays message
				
				new Handler().postDelayed(new Runnable() {
		            public void run() {
		            	toggleMessage(false); // Hides the message after specific time
		            }
		        }, millis);
			}
		});
	}
    
    private void toggleMessage(boolean show) {
    	if (show)
			findViewById(R.id.llFreeNumberEmptyItem).setVisibility(View.VISIBLE);
		else
			findViewById(R.id.llFreeNumberEmptyItem).setVisibility(View.GONE);
	}
    
    /**
     * A true success chooses the 8000 ms duration; false keeps the message up for 999999 ms.
     */
    private void showMessage(String message, boolean success) {
		if (success) showMessage_h(message, SHOW_MESSAGE_DURATION);
		else {
			showMessage_h(message, SHOW_MESSAGE_DURATION_LONG);
		}
	}
	
}
