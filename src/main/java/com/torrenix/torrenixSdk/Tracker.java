/*
 * Builds GET query strings of device and advertising identifiers and sends them to a reporting
 * server, keeping install state in the default shared preferences. The first-execution time, the
 * click ID and two tracked flags live there and outlive each Tracker instance. Callers set the
 * click ID and call setFirstExecution before sendFirstExecutionData, since that method sends
 * firstExecutionTime, which stays 0 otherwise. A 201 response to an install request sets the flags
 * that later runs read through isTracked and isClickTracked.
 */
package com.torrenix.torrenixSdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class Tracker {

    protected Context context;
    protected String clickId;
    protected SharedPreferences prefs;
    protected long firstExecutionTime;
    public static final String INSTALL_CLICK = "click";
    public static final String INSTALL_CONVERSION = "install";
    /**
     * Read once at class load; the torrenix.server system property overrides the default endpoint.
     */
    protected static final String SERVER_URL = System.getProperty("torrenix.server", "http://adserver.torrenix.com/md.cpi.php");
    /**
     * Type of the last request, read by processStatusCode to decide whether a 201 marks the
     * install.
     */
    protected String conversion;
    /**
     * Last built query string; trackConversion's sending thread reads this field when it runs.
     */
    protected String dataToSend;
    protected static final String APP_PREFERENCES_KEY = "com.torrenix.torrenixSdk";
    protected static final String APP_FIRST_EXECUTION = "com.torrenix.torrenixSdk.firstExecutionTime";
    protected static final String APP_CLICK_ID = "com.torrenix.torrenixSdk.clickId";
    protected static final String INSTALL_TRACKED = "com.torrenix.torrenixSdk.tracked";
    protected static final String CLICK_TRACKED = "com.torrenix.torrenixSdk.clickTracked";
    
    /**
     * Both strings start empty, so getClickId falls back to the stored value until setClickId is
     * called.
     */
    public Tracker(Context context) {
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.conversion = "";
        this.clickId = "";
    }

	public void setFirstExecution() {
		// A stored 0 means no time saved yet, so only the first call stores the current millis and
		// later calls keep that original value.
		this.firstExecutionTime = prefs.getLong(APP_FIRST_EXECUTION, 0);
		if (firstExecutionTime==0) {
			Calendar c = Calendar.getInstance();
    		c.setTime(new Date());
    		firstExecutionTime = c.getTimeInMillis();
			prefs.edit().putLong(APP_FIRST_EXECUTION, firstExecutionTime).commit();
		}		
		
	}
	
	public void setClickId(String clickId) {
		this.clickId = clickId;
		// commit writes synchronously, so the ID is stored before a request built afterwards reads
		// it back.
		prefs.edit().putString(APP_CLICK_ID, this.clickId).commit();
	}
	
	public String getClickId(){
		// An empty field falls back to the stored ID, so a click ID saved on an earlier run is
		// still sent.
		if (clickId == null || clickId.equals("")) {
			clickId = prefs.getString(APP_CLICK_ID, "");
		}
		return clickId;
	}
	
	public boolean isTracked(){
		return prefs.getBoolean(INSTALL_TRACKED, false);
	}
	
	public boolean isClickTracked(){
		return prefs.getBoolean(CLICK_TRACKED, false);	
	}

	/**
     * Send to server the data when application is executed for first time
	 * @param appId 
	 */
	public void sendFirstExecutionData(int appId, String conversion) {
		// Kept for processStatusCode, which runs after the response arrives.
		this.conversion = conversion;
		String mac = getMacAddress();
        String os = "android";
        String osVersion = android.os.Build.VERSION.RELEASE;
        String device = getDeviceName();
        long time = firstExecutionTime;
        String deviceId = android.provider.Settings.Secure.getString(context.getContentResolver(), "android_id");
        String googleAdId = "";
        String isLat = "";
		// If Play Services is missing or the lookup throws one of these, googleAdId and isLat stay
		// empty and the request still goes out.
		try {
			AdvertisingIdClient.Info googleInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
			if (googleInfo.isLimitAdTrackingEnabled()) {
				isLat = "true";
			} else {
				isLat = "false";
			}
			googleAdId = googleInfo.getId();
		} catch (IOException | GooglePlayServicesRepairableException
				| GooglePlayServicesNotAvailableException e1) {
		}
        String clickId = getClickId();
        String sdkVersion = "1.0";
        try {
            // Replaces the 1.0 default with the host app's versionName; any failure keeps 1.0.
            sdkVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
        }
        // Values are URL-encoded as UTF-8; the catch rebuilds the string unencoded with device
        // left empty. time and isLat are unencoded in both.
        try {
            dataToSend = 
                    "appId="+appId+
                    "&mac="+URLEncoder.encode(mac, "UTF-8")+
                    "&os="+URLEncoder.encode(os, "UTF-8")+
                    "&time="+time+
                    "&osVersion="+URLEncoder.encode(osVersion, "UTF-8")+
                    "&device="+URLEncoder.encode(device, "UTF-8")+
                    "&androidId="+URLEncoder.encode(deviceId, "UTF-8")+
                    "&googleAdId="+URLEncoder.encode(googleAdId, "UTF-8")+
                    "&isLat="+isLat+
                    "&sdkVersion="+URLEncoder.encode(sdkVersion, "UTF-8");
            // The clickId parameter is appended only when a click ID is known.
            if (!clickId.equals("")) {
                dataToSend += "&clickId=" + URLEncoder.encode(clickId, "UTF-8");
            }
        } catch (Exception e) {
            dataToSend = 
                    "appId="+appId+
                    "&mac="+mac+
                    "&os="+os+
                    "&time="+time+
                    "&osVersion="+osVersion+
                    "&device="+""+
            		"&androidId="+deviceId+
            		"&googleAdId="+googleAdId+
            		"&isLat="+isLat+
            		"&sdkVersion="+sdkVersion;
            if (!clickId.equals("")) {
                dataToSend += "&clickId=" + clickId;
            }
        }
        sendHttpRequest(dataToSend);		
	}
	
	public void trackConversion(int appId, String conversion, HashMap<String, String> data){
		this.conversion = conversion;
		// Unlike the install request, this carries a tracking marker and the conversion name,
		// sends the Android ID as deviceId, and has no time or click ID.
		String conversionTracking = "cpi_conversion";
		String mac = getMacAddress();
        String os = "android";
        String osVersion = android.os.Build.VERSION.RELEASE;
        String device = getDeviceName();
        String androidId = android.provider.Settings.Secure.getString(context.getContentResolver(), "android_id");
        String googleAdId="";
        String isLat = "";
        try {
			AdvertisingIdClient.Info googleInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
			googleAdId = googleInfo.getId();
			if (googleInfo.isLimitAdTrackingEnabled()) {
				isLat = "true";
			} else {
				isLat = "false";
			}
		} catch (IOException | GooglePlayServicesRepairableException
				| GooglePlayServicesNotAvailableException e) {
		} 
        String sdkVersion = "1.0";
        try {
            sdkVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
        }
        try {
            dataToSend = 
            		"tracking="+conversionTracking+
			        "&appId="+appId+
			        "&conversion="+URLEncoder.encode(conversion, "UTF-8")+
                    "&mac="+URLEncoder.encode(mac, "UTF-8")+
                    "&os="+URLEncoder.encode(os, "UTF-8")+
                    "&osVersion="+URLEncoder.encode(osVersion, "UTF-8")+
                    "&device="+URLEncoder.encode(device, "UTF-8")+
                    "&deviceId="+URLEncoder.encode(androidId, "UTF-8")+
                    "&googleAdId="+URLEncoder.encode(googleAdId, "UTF-8")+
                    "&isLat="+isLat+
                    "&sdkVersion="+URLEncoder.encode(sdkVersion, "UTF-8");
        } catch (Exception e) {
            dataToSend = 
            		"tracking="+conversionTracking+
            		"&appId="+appId+
			        "&conversion="+conversion+
                    "&mac="+mac+
                    "&os="+os+
                    "&osVersion="+osVersion+
                    "&device="+""+
            		"&deviceId="+androidId+
            		"&googleAdId="+googleAdId+
            		"&isLat="+isLat+
            		"&sdkVersion="+sdkVersion;
        }
        // Extra pairs are joined with '&'; keys go raw and values through the platform-default
        // URLEncoder. Example: {plan=gold} appends '&plan=gold'; an empty map leaves a trailing
        // '&'.
        String paramsStr = "";
        for (Map.Entry<String, String> e : data.entrySet()) {
        	paramsStr+= (paramsStr.equals("")) ? "" : "&";
        	paramsStr+= e.getKey()+"="+URLEncoder.encode(String.valueOf(e.getValue()));
        }
        this.dataToSend+="&"+paramsStr;
        // Sent on a further thread, so this method returns before the request completes.
        new Thread(new Runnable() {

			@Override
			public void run() {
		        sendHttpRequest(dataToSend);		
			}
        	
        }).start();
        
	}
	
	/**
	 * Reads the Wi-Fi connection info; a null address is replaced with a fixed placeholder so URL
	 * encoding never gets null.
	 */
	public String getMacAddress() {
        
    	WifiManager wimanager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        String macAddress = wimanager.getConnectionInfo().getMacAddress();
        if (macAddress == null) {
            macAddress = "00:00:00:00:00:00";
        }
        return macAddress;
    } 
    
    public String getDeviceName() {
      String manufacturer = Build.MANUFACTURER;
      String model = Build.MODEL;
      // Example: manufacturer 'Maker', model 'Maker X1' returns 'Maker X1'; model 'X1' returns
      // 'Maker X1'.
      if (model.startsWith(manufacturer)) {
        return model;
      } else {
        return manufacturer + " " + model;
      }
    }
    
    protected void sendHttpRequest(String data) {        
        // The query is appended to the URL as is; any failure is swallowed, so nothing is marked
        // tracked and a later trackApplication run sends again.
        try {
        	HttpGet httpRequest = new HttpGet(SERVER_URL+"?"+data);
            HttpClient httpclient = new DefaultHttpClient();
            HttpResponse response = httpclient.execute(httpRequest);
            processStatusCode(response.getStatusLine().getStatusCode());
        } catch (Exception e) {
        }
    }
    
    protected void processStatusCode(int statusCode) {
        // Only status 201 counts as success; for an install request it sets the install flag and,
        // when a click ID exists, the click flag.
        if (statusCode == 201) {
        	if (conversion == Tracker.INSTALL_CONVERSION) {
        		setAppTracked();
        		if (!getClickId().equals("")) {
        			setClickTracked();
        		}
        	}
            System.out.println("Torrenix: conversion ("+conversion+") registered with success.");
        }
    }
    
    protected void setAppTracked() {
		prefs.edit().putBoolean(INSTALL_TRACKED, true).commit();
	}
    
    protected void setClickTracked() {
		prefs.edit().putBoolean(CLICK_TRACKED, true).commit();
	}

}
