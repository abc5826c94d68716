/*
 * Sets up a screen from the shared webview layout and records a view of it. It then loads the
 * forum's fixed address with JavaScript enabled and allowed to open windows on its own.
 */
package com.callarix.tma.activity;

import android.os.Bundle;
import android.webkit.WebView;

import ar.com.callarix.R;

import com.callarix.comm.SnitchUtils;

/**
 * Shows the forum in a WebView.
 */
public class ForoActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setMainView(R.layout.activity_webview);

		SnitchUtils.trackView("Foro");

		WebView myWebView = (WebView) findViewById(R.id.webview);

		myWebView.loadUrl("https://foro.example/");
		myWebView.getSettings().setJavaScriptEnabled(true);
		myWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

	}
}
