package com.callarix.tma.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import ar.com.callarix.R;

import com.callarix.comm.ServerCommands;
import com.callarix.comm.SnitchUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * For a migrated account: logs in to the web portal in a WebView by posting the user name and
 * password that LoginScreen passes as EXTRA_USERNAME and EXTRA_PASSWORD.
 */
public class Html5LoginWebViewActivity extends Activity {

	public static final String EXTRA_USERNAME = "username_extra";
	public static final String EXTRA_PASSWORD = "password_extra";

	/** The portal's web login page, under ServerCommands.HOST. */
	private static final String LOGIN_PATH = "login";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);

		SnitchUtils.trackView("Html5 Login");

		WebView myWebView = (WebView) findViewById(R.id.webview);
		myWebView.getSettings().setJavaScriptEnabled(true);
		myWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

		// Form fields are percent-encoded as ISO-8859-1, as the portal API's POST bodies are.
		String postData = "";
		try {
			postData = "username=" + URLEncoder.encode(getIntent().getStringExtra(EXTRA_USERNAME), "ISO-8859-1")
					+ "&password=" + URLEncoder.encode(getIntent().getStringExtra(EXTRA_PASSWORD), "ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		myWebView.postUrl(ServerCommands.HOST + LOGIN_PATH, postData.getBytes());
	}
}
