/*
 * Shows the balance inside the side-navigation shell, refreshed on each resume from the shared
 * ServerCommands.CREDIT details. setupXmlElements trims the summary text to its amount and hands
 * it to Util.displayBalance together with the main and alternate balance views. Tapping the top-up
 * row runs GetTopup2, which calls the server in the background and opens the top-up screen only if
 * the call succeeds.
 */
package com.callarix;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import ar.com.callarix.R;

import com.callarix.async.ApiTask;
import com.callarix.comm.ServerCommands;
import com.callarix.comm.SnitchUtils;
import com.callarix.util.MPrefs;
import com.callarix.util.Util;

public class MiSaldoWithNav extends SideNavActivity {

	public static final String TAG = "MiSaldoWithNav";
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		SnitchUtils.trackView("Mi saldo u recargas");
        initActiveScreen(ActiveScreen.MI_SALDO);
        setContentView(R.layout.mi_saldo_screen);
	}

    @Override
	public void onResume() 
	{	
		super.onResume();
		// Views are looked up through the content view returned by mSlidingMenu, and the whole
		// setup reruns on every resume.
		setupXmlElements(mSlidingMenu.getContent());
	}
	
    
	
    private void setupXmlElements(View v)
    {
		MPrefs mp = new MPrefs(this);
        mp.setFont((TextView) v.findViewById(R.id.tvMiSaldo), true);
        mp.setFont((TextView) v.findViewById(R.id.tvTotalBalanceText), true);
        mp.setFont((TextView) v.findViewById(R.id.tvTotalBalance), true);
        mp.setFont((TextView) v.findViewById(R.id.tvDetalleSaldoBtn), true);
        mp.setFont((TextView) v.findViewById(R.id.tvCargameSaldoBtn), true);
        
        String balanceTotalSummary = ServerCommands.CREDIT.getCreditDetails().getBalanceTotalSummary();
		System.err.println("balanceTotalSummary: "+balanceTotalSummary);
        String balanceStr;
        // With a "$", the amount is cut from the first "$" up to, but not including, the last
        // character; for "Total ($ 45,00)" this gives "$ 45,00". Without one, the whole summary is
        // used.
        if(balanceTotalSummary.contains("$"))
        {
        	balanceStr = balanceTotalSummary.substring(balanceTotalSummary.indexOf("$"), balanceTotalSummary.length()-1);
    		System.err.println("balanceStr: "+balanceStr);
        }
        else
        {
        	balanceStr = balanceTotalSummary;
    		System.err.println("balanceStr: "+balanceStr);
        }
        mp.setFont((TextView) v.findViewById(R.id.tvTotalBalanceAlternate), true);
        Util.displayBalance(balanceStr, (TextView) v.findViewById(R.id.tvTotalBalance), (TextView) v.findViewById(R.id.tvTotalBalanceAlternate));

		v.findViewById(R.id.rlDetalleSaldo).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{	
	        	Intent i = new Intent(MiSaldoWithNav.this, DetalleSaldoScreen.class);
                startActivity(i);
				overridePendingTransition(R.anim.right_slide_in, R.anim.fade_out);
			}
		});

		// Type "P" accounts cannot reach top-up, because the row is hidden.
		if (ServerCommands.ACCOUNT.getAccount().getPhoneNumberType().equals("P")) {
			v.findViewById(R.id.rlCargameSaldo).setVisibility(View.GONE);
		}
		
		v.findViewById(R.id.rlCargameSaldo).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{	
				GetTopup2 task = new GetTopup2();
				task.setContext(mContext);
				task.execute();
			}
		});
		
    }

    /**
     * Runs topup2 off the UI thread. On error it passes the TOPUP2 message to
     * apiErrorAndResetNavButtons; otherwise it starts CargameSaldoScreen.
     */
    public class GetTopup2 extends ApiTask<Void, Void, Void> 
	{
		protected Void doInBackground(Void...unusedParam) 
		{
			if(ServerCommands.getInstance().topup2().isError())
			{
				apiErrorAndResetNavButtons(ServerCommands.TOPUP2.getMessage(mContext), this);
			}
			else
			{
				Intent i = new Intent(MiSaldoWithNav.this, CargameSaldoScreen.class);
				startActivity(i);
			}
			return null;
		}
	}

    
}
