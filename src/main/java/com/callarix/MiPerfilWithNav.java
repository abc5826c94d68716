/*
 * Profile screen under the side-navigation base class. It shows the capitalized name and the
 * account holder number, and has two rows that open DatosPersonalesScreen and GestionaTusLineas
 * with a slide-in animation. Setup runs in onResume against the sliding menu's content view, not
 * once in onCreate. So every resume reapplies fonts, reloads the text from the shared account and
 * resets the click listeners.
 */
package com.callarix;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import ar.com.callarix.R;

import com.callarix.comm.ServerCommands;
import com.callarix.comm.SnitchUtils;
import com.callarix.util.MPrefs;
import com.callarix.util.Util;

public class MiPerfilWithNav extends SideNavActivity {
	public static final String TAG = "MiPerfilWithNav";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SnitchUtils.trackView("Mi perfil");
		
		initActiveScreen(ActiveScreen.MI_PERFIL);
		setContentView(R.layout.mi_perfil_screen);
	}

	@Override
	public void onResume() {
		super.onResume();
		// onCreate has already set the layout by now, so the content view holds mi_perfil_screen's
		// views. Each call replaces the previous click listeners rather than adding to them.
		setupXmlElements(mSlidingMenu.getContent());
	}

	private void setupXmlElements(View view) {
		MPrefs mp = new MPrefs(this);
		mp.setFont((TextView)view.findViewById(R.id.tvMiPerfil), true);
		mp.setFont((TextView)view.findViewById(R.id.tvFullname), true);
		mp.setFont((TextView)view.findViewById(R.id.tvPlan), true);
		mp.setFont((TextView)view.findViewById(R.id.tvLineNumber), true);
		mp.setFont((TextView)view.findViewById(R.id.tvDatosPersonales), true);
		mp.setFont((TextView)view.findViewById(R.id.tvDomicilioDeFacturacion), true);
		mp.setFont((TextView)view.findViewById(R.id.tvGestionaTusLinea), true);
		
		// show name and phone number
		String name = Util.capitalize(ServerCommands.ACCOUNT.getAccount().getName());
		((TextView)view.findViewById(R.id.tvFullname)).setText(name);

		// Uses the account holder number from the shared account, read again on every resume.
		String phoneNumber = ServerCommands.ACCOUNT.getAccount().getAccountHolderNumber();
		((TextView)view.findViewById(R.id.tvLineNumber)).setText(phoneNumber);

		
		view.findViewById(R.id.rlDatosPersonales).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MiPerfilWithNav.this, DatosPersonalesScreen.class);
				MiPerfilWithNav.this.startActivity(i);	
				// Called right after startActivity so the new screen slides in from the right
				// while this one fades out.
				overridePendingTransition(R.anim.right_slide_in, R.anim.fade_out);
			}
		});

		view.findViewById(R.id.rlGestionaTusLinea).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MiPerfilWithNav.this, GestionaTusLineas.class);
				MiPerfilWithNav.this.startActivity(i);
				overridePendingTransition(R.anim.right_slide_in, R.anim.fade_out);
			}
		});

	}	


}
