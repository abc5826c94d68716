/*
 * Shows the account balance from ServerCommands.ACCOUNT, with links to the balance detail and
 * top-up screens. All setup happens once in onCreate, so the balance shown is the value present
 * when the activity was created; onResume does not refresh it.
 */
package com.callarix;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import ar.com.callarix.R;

import com.callarix.comm.ServerCommands;
import com.callarix.util.MPrefs;

public class MiSaldoScreen extends MasterActivity {

	public static final String TAG = "MasInformacionScreen";
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mi_saldo_screen);

        initMenu(this, MenuFragment.MenuListFragment.ActiveScreen.MI_SALDO);

        setupXmlElements();
	}

    @Override
	public void onResume() 
	{	
		super.onResume();
	}
    
	
    /**
     * Needs ServerCommands.ACCOUNT and its account data loaded before this screen opens, since the
     * balance and phone number type are read from it directly.
     */
    private void setupXmlElements()
    {
        ((TextView) findViewById(R.id.tvTotalBalance)).setText(ServerCommands.ACCOUNT.getAccount().getBalance());
		MPrefs mp = new MPrefs(this);
        mp.setFont((TextView) findViewById(R.id.tvMiSaldo), true);
        mp.setFont((TextView) findViewById(R.id.tvTotalBalanceText), true);
        mp.setFont((TextView) findViewById(R.id.tvTotalBalance), true);
        mp.setFont((TextView) findViewById(R.id.tvDetalleSaldoBtn), true);
        mp.setFont((TextView) findViewById(R.id.tvCargameSaldoBtn), true);
        
		findViewById(R.id.rlDetalleSaldo).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{	
	        	Intent i = new Intent(MiSaldoScreen.this, DetalleSaldoScreen.class);
                startActivity(i);
			}
		});

		// Type "P" accounts get no top-up row; the listener below is still set, but a GONE view
		// takes no clicks.
		if (ServerCommands.ACCOUNT.getAccount().getPhoneNumberType().equals("P")) {
			findViewById(R.id.rlCargameSaldo).setVisibility(View.GONE);
		}
		
		findViewById(R.id.rlCargameSaldo).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{	
				Intent i = new Intent(MiSaldoScreen.this, CargameSaldoScreen.class);
				startActivity(i);
			}
		});
		
    }

}
