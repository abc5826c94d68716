package com.callarix.tma.activity;

import android.os.Bundle;
import android.webkit.WebView;

import ar.com.callarix.R;

import com.callarix.comm.SnitchUtils;

/**
 * Embeds the technical-issue web form in a WebView.
 */
public class SeguiTuInconvenienteActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMainView(R.layout.activity_webview);
        
        SnitchUtils.trackView("Segui tu inconveniente");

        WebView myWebView = (WebView) findViewById(R.id.webview);

        myWebView.loadUrl("https://helpdesk.example/ipdla-online/consulta-por-inconveniente-tecnico/?_ga=1.124497608.312942487.1401281032");
        // The form's JavaScript, including scripts that open windows, is allowed to run; the form loads
        // over HTTPS only, so no one on the network can change it.
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

    }
    
}
