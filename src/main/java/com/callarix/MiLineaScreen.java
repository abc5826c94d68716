/*
 * Shows the account's plan name and monthly subscription, taken from the shared account in
 * ServerCommands. Tapping rlCargameSaldo opens CargameSaldoScreen. super.onCreate first sets the
 * master layout, then this class replaces it with its own.
 */
package com.callarix;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import ar.com.callarix.R;

import com.callarix.comm.ServerCommands;
import com.callarix.util.MPrefs;

public class MiLineaScreen extends MasterActivity {
	public static final String TAG = "MiLineaScreen";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before initMenu and setupXmlElements, since both look up views in this layout,
		// including btnMenu.
		setContentView(R.layout.mi_linea_screen);		
		initMenu(this, MenuFragment.MenuListFragment.ActiveScreen.MI_LINEA);	

		setupXmlElements();
	}


	private void setupXmlElements() {
		MPrefs mp = new MPrefs(this);
		mp.setFont((TextView)findViewById(R.id.tvMiLinea), true);
		mp.setFont((TextView)findViewById(R.id.tvPlanName), true);
		mp.setFont((TextView)findViewById(R.id.tvMontlySubscriptionText), true);
		mp.setFont((TextView)findViewById(R.id.tvMontlySubscription), true);

		// show plan name and monthly subscription
		String planName = ServerCommands.ACCOUNT.getAccount().getPlanDescription();
		((TextView)findViewById(R.id.tvPlanName)).setText(planName);
		
		// Both values are read once at creation and shown as returned, so later account changes
		// appear only after the activity is recreated.
		String planValue = ServerCommands.ACCOUNT.getAccount().getMonthlySubscription();
		((TextView)findViewById(R.id.tvMontlySubscription)).setText(planValue);
		
		findViewById(R.id.rlCargameSaldo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MiLineaScreen.this, CargameSaldoScreen.class);
				MiLineaScreen.this.startActivity(i);
			}
		});
	}

}
