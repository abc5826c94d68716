/*
 * Runs a background Timer that sends queued events from SnitchDB to SnitchUtils.SERVER_URL.
 * onCreate gets the shared SnitchDB and creates the Timer. The first onStartCommand reads the
 * delay and interval extras and schedules SnitchDispatchTimerTask at a fixed rate, and each tick
 * runs SnitchDispatchTask on the Timer's thread. A tick sends at most five rows, oldest first, and
 * removes each row only after a response below 300. Once a tick finds the queue empty it stops the
 * service, and onDestroy then cancels the Timer.
 */
package com.teldenex.snitch;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class SnitchService extends Service {

	public static final String TAG = SnitchService.class.getSimpleName();

	private Timer mTimer;
	private Boolean timerScheduled;
	private SnitchDB mQueue;
	private long mDispatchInterval = Snitch.DISPATCH_INTERVAL;
	/**
	 * Stays zero unless the start extras carry KEY_DISPATCH_DELAY, so by default the first
	 * dispatch runs right after scheduling.
	 */
	private long mDispatchDelay;

	@Override
	public void onCreate() {
		super.onCreate();

		this.timerScheduled = false;

		this.mQueue = SnitchDB.getInstance(this); // Gets SnitchDB instance

		this.mTimer = new Timer();

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		try {
			Bundle bundle = intent != null ? intent.getExtras() : null;
			if (bundle != null) {
				readDispatchInterval(bundle);
				readDispatchDelay(bundle);
			}

			// Only the first start schedules the timer, so later starts with new extras do not
			// change the delay or interval. A start without extras, such as the system's restart
			// with a null intent, ticks every Snitch.DISPATCH_INTERVAL from now.
			if (!this.timerScheduled) {
				this.mTimer.scheduleAtFixedRate(new SnitchDispatchTimerTask(),
						mDispatchDelay, mDispatchInterval);
				this.timerScheduled = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// START_STICKY asks the system to recreate the service after its process is killed,
		// typically with a null intent.
		return START_STICKY;
	}

	private void readDispatchDelay(Bundle bundle) {
		if (bundle.containsKey(Snitch.KEY_DISPATCH_DELAY)) {
			mDispatchDelay = bundle.getLong(Snitch.KEY_DISPATCH_DELAY);
		}
	}

	private void readDispatchInterval(Bundle bundle) {
		if (bundle.containsKey(Snitch.KEY_DISPATCH_INTERVAL)) {
			mDispatchInterval = bundle.getLong(Snitch.KEY_DISPATCH_INTERVAL);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		// Stops future ticks and ends the Timer's thread; a tick already running is allowed to
		// finish.
		this.mTimer.cancel();
		super.onDestroy();
	}

	class SnitchDispatchTimerTask extends TimerTask {

		@Override
		public void run() {		
			// Runs the dispatch on the Timer's single thread, so ticks never overlap; at a fixed
			// rate, ticks missed during a long send then run back to back.
			new SnitchDispatchTask().run();
		}

	}

	/*
	 * Dispatch task. This task sends hits to the Collect server.
	 */
	class SnitchDispatchTask implements Runnable {

		@Override
		public void run() {
			
			// Counts successful sends for the log only. With 12 queued rows and every send
			// succeeding, ticks send 5, 5 and 2, and the fourth tick finds the queue empty and
			// stops the service.
			int count = 0;
			
			// Start the loop to send hits...
			int queueSize = mQueue.getCount();	
			SnitchUtils.logDebug(TAG, "Queue Size: " + queueSize);

			if (queueSize == 0) {			// Empty queue
				SnitchUtils.logDebug(TAG, "Queue is empty");

				SnitchUtils.logDebug(TAG, "Dispatch stopping...");
				stopSelf();
				
				return;
			}			
			// Send up to 5 hits at a time.
			for ( int i = 0; ( (i < 5)  && i < queueSize ); i++) {
				// get first element (string with EVENT info)
				String paramsToSend = mQueue.peek();

				// Checked before every send; when offline the tick ends and the row stays queued
				// for the next tick.
				if (!SnitchUtils.isOnline(SnitchService.this)) {
					SnitchUtils.logDebug(TAG, "NOT CONNECTED TO INTERNET");
					return;
				}
				SnitchUtils.logDebug(TAG, "Dispatch running...");

				try {					
					HttpURLConnection urlConnection = buildHttpUrlConnection(SnitchUtils.SERVER_URL);
					urlConnection.connect();
					
					if (paramsToSend != null) {
						OutputStream outputStream = urlConnection.getOutputStream();
						SnitchUtils.writeParamsFormData("UTF-8",
														outputStream, paramsToSend);		
					}				
					
					// Fetching the response completes the request; the body itself is discarded.
					urlConnection.getInputStream().close();
					
					urlConnection.getContentEncoding();

					urlConnection.getContentLength();
					
					// Any code of 300 or above, redirects included, ends the tick and leaves the
					// row queued, so that same row is retried on the next tick.
					if (urlConnection.getResponseCode() >= 300 ) {
						String msg = urlConnection.getResponseMessage();
						SnitchUtils.logDebug(TAG, "HTTP ERROR: " + msg);
						return;
					} else {
						count++;
						SnitchUtils.logDebug(TAG, "Sent " + count + " of " + queueSize + " hits");
						SnitchUtils.logDebug(TAG, "POST /collect?"
								+ paramsToSend + " HTTP 1.1");
						// poll deletes the oldest row, which is the one peek returned as long as
						// no other caller removed rows in between.
						mQueue.poll();
					}
				} catch (IOException e) {
					// A network failure likewise leaves the row queued for the next tick.
					SnitchUtils.logDebug(TAG, "EXCEPTION HAS BEEN RAISED: " + e);			
					SnitchUtils.logDebug(TAG, e.toString());			
					return;
				}
			}
			
			return;
		}

		private void readInputStream(InputStream inputStream) throws IOException {
		    BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
		    StringBuilder resultBuilder = new StringBuilder();
		    while(true) {
		      String line = in.readLine();
		      if(line == null || line.equals(""))
		        break;
		      resultBuilder.append(line);
		    }
		} 
	}

	/**
	 * Sets 60-second timeouts, no caching and output enabled, so the request becomes a POST once a
	 * body is written. Connection: close is requested only above API level 13. If the URL is
	 * malformed or opening fails, the error is printed and null is returned.
	 */
	private HttpURLConnection buildHttpUrlConnection(String urlString) {
		HttpURLConnection urlConnection = null;
		try {
			URL url = new URL(urlString);
			SnitchUtils.logDebug(TAG, "Host: " +  url.getHost());
			urlConnection = (HttpURLConnection) url.openConnection();
			
			urlConnection.setReadTimeout(SnitchUtils.HTTP_READ_TIMEOUT);
			urlConnection.setConnectTimeout(SnitchUtils.HTTP_CONNECTION_TIMEOUT);
			urlConnection.setDoOutput(true);
			
			urlConnection.setUseCaches(false);			
			urlConnection.setRequestProperty(SnitchUtils.KEY_USER_AGENT, buildUserAgentHeader());			
			urlConnection.setRequestProperty(SnitchUtils.KEY_ACCEPT_ENCODING, SnitchUtils.DEFAULT_ENCONDING);			
			
			if (Build.VERSION.SDK != null && Build.VERSION.SDK_INT > 13) {				
				urlConnection.setRequestProperty(SnitchUtils.KEY_CONNECTION, "close");				
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return urlConnection;
	}
		
	/**
	 * Built from DeviceInfo values as Snitch/1.0 (Linux; U; OS OS-version; locale; model).
	 */
	public String buildUserAgentHeader() {
	     DeviceInfo deviceInfo = DeviceInfo.getInstance(this);
	     String userAgent = "Snitch/1.0 (Linux; U; " + deviceInfo.getOS() + " " +  deviceInfo.getOSVersion()
	                         + "; " + deviceInfo.getLocale() + "; "  + deviceInfo.getDeviceModel()
	                         + ")";
	     
	     SnitchUtils.logDebug(TAG, "User-Agent: " + userAgent);
	     return userAgent;
	}
}
