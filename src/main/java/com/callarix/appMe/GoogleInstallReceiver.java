/*
 * Reacts to an install broadcast by reading its referrer extra and, when one is present, sending a
 * single HTTP GET to a base postback address plus that referrer on a background thread. Network
 * errors are swallowed, so nothing reports back to the app.
 */
package com.callarix.appMe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class GoogleInstallReceiver extends BroadcastReceiver {
    
	/**
	 * The base address can be replaced through a JVM system property; the built-in value is used
	 * when the property is unset.
	 */
	private static final String BASE_POSTBACK_URL = System.getProperty("callarix.notify", "http://resources.rtb.startmeapp.net/notify/");
	private String referrer = "";
	
	private String postBackUrl = "";
	
	private Thread makePostBack = new Thread(){
		
		@Override
		public void run() {
			try {
				//Sends the install referrer postback
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(postBackUrl);
				
				
				client.execute(get);
			}
			catch (Exception e) {
			}
		}
		
	};
	
	@Override
	public void onReceive(Context context, Intent intent) {
		try 
        {
	    	referrer = intent.getStringExtra("referrer");    
	    	
			if (referrer !=null )
			{
				postBackUrl = BASE_POSTBACK_URL+	referrer ;   			
			    makePostBack.start();
			}
			else
			{
				referrer="null_referrer_found";
			}
			
    	} catch (Exception e)
          {
    		referrer="exception_found_retrieving_referrer";
          }
		
    }

   
}
