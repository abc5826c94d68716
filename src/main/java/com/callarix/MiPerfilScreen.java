/*
 * Profile screen built on MasterActivity. It shows the capitalized account name and the account
 * number from the shared account in ServerCommands, and opens DatosPersonalesScreen when the
 * personal-data row is tapped. It sets its layout after super.onCreate and before initMenu, which
 * needs btnMenu in that layout.
 */
package com.callarix;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import ar.com.callarix.R;

import com.callarix.comm.ServerCommands;
import com.callarix.util.MPrefs;
import com.callarix.util.Util;

public class MiPerfilScreen extends MasterActivity {
	public static final String TAG = "MiPerfilScreen";


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mi_perfil_screen);
		initMenu(this, MenuFragment.MenuListFragment.ActiveScreen.MI_PERFIL);	

		setupXmlElements();
	}

	private void setupXmlElements() {
		MPrefs mp = new MPrefs(this);
		mp.setFont((TextView)findViewById(R.id.tvMiPerfil), true);
		mp.setFont((TextView)findViewById(R.id.tvFullname), true);
		mp.setFont((TextView)findViewById(R.id.tvPlan), true);
		mp.setFont((TextView)findViewById(R.id.tvLineNumber), true);
		mp.setFont((TextView)findViewById(R.id.tvDatosPersonales), true);
		
		// show name and line number
		String name = Util.capitalize(ServerCommands.ACCOUNT.getAccount().getName());
		((TextView)findViewById(R.id.tvFullname)).setText(name);

		String phoneNumber = ServerCommands.ACCOUNT.getAccount().getAccountNumber();
		((TextView)findViewById(R.id.tvLineNumber)).setText(phoneNumber);

		
		findViewById(R.id.rlDatosPersonales).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MiPerfilScreen.this, DatosPersonalesScreen.class);
				MiPerfilScreen.this.startActivity(i);
			}
		});
	}	

	/**
	 * Adds nothing to resume. The name and number are set only in onCreate, so they keep the
	 * values read at creation.
	 */
	@Override
	public void onResume() {
		super.onResume();


	}



}
