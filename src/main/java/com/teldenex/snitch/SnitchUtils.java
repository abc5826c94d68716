/*
 * Static helpers shared by the dispatcher and the service. They hold the collector URL and the
 * HTTP settings used to build connections, the network check made before each send, and the writer
 * for the request body. The logging methods print only after setIsDebuggableFlag(true) has been
 * called.
 */
package com.teldenex.snitch;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

public class SnitchUtils {	
	
	public static final String TAG = SnitchUtils.class.getSimpleName();
	
//	URL's to dispatch hits
	public static final String SERVER_URL = System.getProperty("snitch.collector", "https://hits.example/collect");

//  Connection Timeout
    public static final int HTTP_CONNECTION_TIMEOUT = 60 * 1000;
    
//  Socket Read Timeout
    public static final int HTTP_READ_TIMEOUT = 60 * 1000;
    
//  Encoding
    public static final String DEFAULT_ENCONDING = "UTF-8";
    
//  HTTP Header Parameters
    public static final String KEY_USER_AGENT = "User-Agent";
    public static final String KEY_CONNECTION = "Connection";
    public static final String KEY_ACCEPT_ENCODING = "Accept-Encoding";
	
    /**
     * Shared by the whole process; while false, logDebug, logError, logInfo and logWarning do
     * nothing.
     */
    private static boolean isDebuggable = false;
    
    public static String getUUID4() {
    	return UUID.randomUUID().toString();
    }
    
    /**
     * Milliseconds since the epoch as a decimal string, the form sent in the timestamp param.
     */
    public static String getTimeStamp() {
    	return "" + System.currentTimeMillis();
    }
    
    /**
     * Prefixes the message with the current thread's toString, so entries from the Timer,
     * AsyncTask and main threads can be told apart.
     */
    public static String getLogEntry(String msg) {
    	StringBuilder builder = new StringBuilder();
	    builder.append(Thread.currentThread().toString()).append(": ")
	    	   .append( msg);
	    return builder.toString();
    }
    
    public static void setIsDebuggableFlag(boolean isDebuggable) {
		SnitchUtils.isDebuggable = isDebuggable;
	}
    
    public static void logDebug(String tag, String msg) {
        if (isDebuggable) {
        	Log.d(tag, getLogEntry(msg));
        }
    }
    
    public static void logError(String tag, String msg) {
        if (isDebuggable)
        	Log.e(tag, getLogEntry(msg));
    }
    
    public static void logInfo(String tag, String msg) {
        if (isDebuggable)
        	Log.i(tag, getLogEntry(msg));
    }
    
    public static void logWarning(String tag, String msg) {
        if (isDebuggable)
        	Log.w(tag, getLogEntry(msg));
    }
    
    /**
     * With no active network the device counts as offline; otherwise the result is whether that
     * network reports being connected.
     */
    public static boolean isOnline(Context context) {
    	ConnectivityManager cm = (ConnectivityManager)
 		context.getSystemService(Context.CONNECTIVITY_SERVICE);
           NetworkInfo netInfo = cm.getActiveNetworkInfo();
           
           boolean isOnline = false;
           if (netInfo != null)
        	   isOnline = netInfo.isConnected(); 
           SnitchUtils.logDebug(TAG, "isConnected: " + isOnline);
           return isOnline;
       }
       	
   	/**
   	 * The finally block closes the stream even when write fails, so each call ends the request
   	 * body before the caller reads the response.
   	 */
   	public static void writeParamsFormData(String encoding,
   			OutputStream outputStream, String paramsToSend)
   			throws IOException {
   		try {
   			outputStream.write(paramsToSend.getBytes(encoding));
   			outputStream.flush();
   		} finally {
   			if (outputStream != null) {
   				outputStream.close();
   			}
   		}
   	}
}
