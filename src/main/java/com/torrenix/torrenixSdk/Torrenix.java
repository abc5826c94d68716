package com.torrenix.torrenixSdk;

import android.content.Context;

import java.util.HashMap;

public class Torrenix {

    protected Context context;
    protected static String clickId;
    
    /**
     * Register the application during first execution, using the click ID from the referrer if present.
     * @param appId The application identifier assign to the client.
     * @param context The application context.
     */
    public static void trackApplication(final int appId, final Context context) {
    	
    	new Thread(new Runnable() {

			@Override
			public void run() {
				Tracker tracker = new Tracker(context);
				String clickId = ReferrerHelper.getTorrenixClickId();
        		if (clickId != null && !clickId.equals("")) {
        			System.out.println("Sending tracking with Click ID: "+clickId);
        			tracker.setClickId(clickId);
        		} else {
        			System.out.println("Sending tracking without Click ID");
        		}
        		tracker.setFirstExecution();
        		if (!tracker.isTracked() || (!tracker.getClickId().equals("") && !tracker.isClickTracked())) {
        			tracker.sendFirstExecutionData(appId, Tracker.INSTALL_CONVERSION);
        		} else {
        			System.out.println("Torrenix SDK: application is already tracked.");
        		}
			}
    		
    	}).start();
		
    }
    
    /**
     * Send the click ID. Should be used when a click ID is recognized.
     * @param clickId The click ID related to the matching process.
     * @param appId The application identifier assigned by the client.
     * @param context The application context.
     */
    public static void sendClickId(final String clickId, final int appId, final Context context) {
    	
    	new Thread(new Runnable() {

			@Override
			public void run() {
				Tracker tracker = new Tracker(context);
				System.out.println("Sending click ID: "+clickId);
	        	tracker.setClickId(clickId);
	    		tracker.setFirstExecution();
	    		tracker.sendFirstExecutionData(appId, Tracker.INSTALL_CONVERSION);
			}
    		
    	}).start();
		
    }
     
    public static void trackConversion(final String conversionName, final int appId, final HashMap<String, String> data, final Context context) {
    	new Thread(new Runnable() {

			@Override
			public void run() {
				Tracker tracker = new Tracker(context);
				tracker.trackConversion(appId, conversionName, data);
			}
    		
    	}).start();
    }
    
}
