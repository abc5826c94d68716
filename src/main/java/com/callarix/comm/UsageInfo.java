package com.callarix.comm;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
{"usage": {
    "serviceDates": [
        {
            "detailType": "GPRS",
            "from": 1374847187161,
            "to": 1377525587161
        }
    ],
    "serviceSummaries": [
        {
            "greetingName": "Tráfico",
            "type": "DATA",
            "units": "MB",
            "usedUnits": {
                "measure": 15.65,
                "outAllowance": 0
            },
            "value": {
                "amount": 25,
                "companyCurrency": "EUR",
                "netValue": 20.66,
                "taxRate": 21
            }
        },
        {
            "greetingName": "SMS",
            "type": "SMS",
            "units": "SMS",
            "usedUnits": {
                "measure": 0.0,
                "outAllowance": 0
            },
            "value": {
                "amount": 0,
                "companyCurrency": "EUR",
                "netValue": 0,
                "taxRate": 21
            }
        },
        {
            "greetingName": "Llamadas",
            "type": "VOICE",
            "units": "MINUTES",
            "usedUnits": {
                "measure": 16.0,
                "outAllowance": 0
            },
            "value": {
                "amount": 0,
                "companyCurrency": "EUR",
                "netValue": 0,
                "taxRate": 21
            }
        },
        {
            "greetingName": "Navegación",
            "type": "BROWSING",
            "units": "MB",
            "usedUnits": {
                "measure": 1.31,
                "outAllowance": 0
            },
            "value": {
                "amount": 9.99,
                "companyCurrency": "EUR",
                "netValue": 8.25,
                "taxRate": 21
            }
        },
        {
            "greetingName": "Aplicaciones",
            "type": "APPS",
            "units": "MB",
            "usedUnits": {
                "measure": 14.34,
                "outAllowance": 0
            },
            "value": {
                "amount": 14.27,
                "companyCurrency": "EUR",
                "netValue": 11.78,
                "taxRate": 21
            }
        }
    ],
    "serviceTotal": 49.26
},
"currentPhone": "<phone number>",
"changeDate": 0,
"changePhone": false,
"refreshRequested": false,
"requestId": 1374847187161,
"version": 2
}
 */

public class UsageInfo {
	
	//JSON properties of the main Usage response
	private static final String SERVICE_TOTAL = "serviceTotal";
	private static final String SERVICE_SUMMARIES = "serviceSummaries";
	private static final String SERVICE_DATES = "serviceDates";
	private JSONObject mJson = null;
	
	/**
	 * A parse failure leaves mJson null, the same state as the no-argument constructor.
	 */
	public UsageInfo(String jsonString){
		try{
			mJson = new JSONObject(jsonString);
		}catch(JSONException ex){
			System.err.println("UsageInfo: General failure to parse JSON response " + jsonString);
		}		
	}	
	public UsageInfo(JSONObject json){
		this.mJson = json;
	}
	/**
	 * Builds an instance with no data, so every getter returns its fallback.
	 */
	public UsageInfo(){
		
	}
	
    /**
     * "$ Error" is the fallback, so any numeric parse of the result must handle it. For example,
     * 49.26 gives "49.26".
     */
    public String getServiceTotal(){
		try{
			return mJson.get(SERVICE_TOTAL).toString();
		}catch(Exception e){
			System.err.println("UsageInfo.getServiceTotal(): JSON Response not properly formatted " + mJson);
			return "$ Error";
		}
	}
  
    /**
     * Builds one ServiceSummary per object element of "serviceSummaries", in array order; other
     * elements are skipped. A missing key or a null mJson makes the loop throw, and an empty list
     * is returned.
     */
    public ArrayList<ServiceSummary> getServiceSummaries(){
    	ArrayList<ServiceSummary> summaries = new ArrayList<ServiceSummary>();
		try{
			JSONArray jsonArr = mJson.optJSONArray(SERVICE_SUMMARIES);
			JSONObject jsonSummary = null;
			
			for (int i = 0; i < jsonArr.length(); i++) {
				try {
					jsonSummary = jsonArr.getJSONObject(i);
				} catch (JSONException e) {
					System.err.println("UsageInfo.getServiceSummaries() - couldn't parse jsonSummary: " + Integer.toString(i));
					e.printStackTrace();
					continue;
				}
				ServiceSummary ss = new ServiceSummary(jsonSummary);
				summaries.add(ss);
			}
		}catch(Exception e){
			System.err.println("UsageInfo.getServiceSummaries(): JSON Response not properly formatted " + mJson);
			// Entries already added are discarded, so callers get either the full list or an empty
			// one.
			return new ArrayList<ServiceSummary>();
		}
		return summaries;
	}
    /**
     * Follows the same rules as getServiceSummaries, applied to "serviceDates".
     */
    public ArrayList<ServiceDate> getServiceDates(){
    	ArrayList<ServiceDate> serviceDates = new ArrayList<ServiceDate>();
		try{
			JSONArray jsonArr = mJson.optJSONArray(SERVICE_DATES);
			JSONObject jsonServiceDate = null;
			
			for (int i = 0; i < jsonArr.length(); i++) {
				try {
					jsonServiceDate = jsonArr.getJSONObject(i);
				} catch (JSONException e) {
					System.err.println("UsageInfo.getServiceDates() - couldn't parse jsonServiceDate: " + Integer.toString(i));
					e.printStackTrace();
					continue;
				}
				ServiceDate serviceDate = new ServiceDate(jsonServiceDate);
				serviceDates.add(serviceDate);
			}
		}catch(Exception e){
			System.err.println("UsageInfo.getServiceDates(): JSON Response not properly formatted " + mJson);
			return new ArrayList<ServiceDate>();
		}
		return serviceDates;
	}
}
