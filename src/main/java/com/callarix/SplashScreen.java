package com.callarix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import ar.com.callarix.R;

import com.callarix.tma.activity.LoginNewActivity;
import com.callarix.util.MPrefs;

/**
 * The launcher: shows the brand and opens the login of the account (LoginScreen) or of billing
 * and payments (LoginNewActivity). It stays below them, so closing either comes back here.
 */
public class SplashScreen extends Activity {
	public static final String TAG = "SplashScreen";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_screen);

		MPrefs mp = new MPrefs(this);
		mp.setFont((TextView) findViewById(R.id.tvBrand), true);
		mp.setFont((TextView) findViewById(R.id.btnMiCuenta), true);
		mp.setFont((TextView) findViewById(R.id.btnFacturacionYPagos), true);

		findViewById(R.id.btnMiCuenta).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SplashScreen.this, LoginScreen.class));
			}
		});

		findViewById(R.id.btnFacturacionYPagos).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SplashScreen.this, LoginNewActivity.class));
			}
		});
	}
}
