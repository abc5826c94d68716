/*
 * Shows a support page inside a WebView: once the base activity sets the main layout, it records a
 * screen view through SnitchUtils and loads a fixed support URL, with JavaScript enabled and
 * allowed to open windows on its own.
 */
package com.callarix.tma.activity;

import android.os.Bundle;
import android.webkit.WebView;

import ar.com.callarix.R;

import com.callarix.comm.SnitchUtils;

public class SoporteTecnicoActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setMainView(R.layout.activity_webview);

		SnitchUtils.trackView("Soporte tecnico");

		WebView myWebView = (WebView) findViewById(R.id.webview);

		myWebView.loadUrl("https://soporte.example/ipdla-online/?_ga=1.254880330.312942487.1401281032");
		myWebView.getSettings().setJavaScriptEnabled(true);
		myWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

	}
}
