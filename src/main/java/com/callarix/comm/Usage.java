/*
 * Reads a usage response through the inherited response object. Top-level flags and the current
 * phone come back as text. The nested usage object is either wrapped whole in UsageInfo or read
 * one field at a time as JSON text. On failure each string getter returns a text naming the method
 * plus "error", and getUsageInfo returns a UsageInfo with no object.
 */
package com.callarix.comm;

import java.util.ArrayList;

public class Usage extends ResponseParser {
	
	//JSON properties of the main Usage response
	private static final String CHANGE_PHONE = "changePhone";
	private static final String CHANGE_DATE = "changeDate";
	private static final String REFRESH_REQUESTED = "refreshRequested";
	private static final String USAGE = "usage";
	private static final String USAGE_SERVICE_TOTAL = "serviceTotal";
	private static final String USAGE_SERVICE_SUMMARIES = "serviceSummaries";
	private static final String USAGE_SERVICE_DATES = "serviceDates";
	private static final String CURRENT_PHONE = "currentPhone";

	public Usage(ArrayList<String> response){
		super(response);
	}	
	
	public String getChangePhone(){
		try{
			// The value comes back as text, so a JSON false arrives as the string "false".
			return response.get(CHANGE_PHONE).toString();
		}catch(Exception e){
			System.err.println("Usage.getChangePhone(): JSON Response not properly formatted " + response);
			return "Usage.getChangePhone() error";
		}
	}
    public String getChangeDate(){
		try{
			return response.get(CHANGE_DATE).toString();
		}catch(Exception e){
			System.err.println("Usage.getChangeDate(): JSON Response not properly formatted " + response);
			return "Usage.getChangeDate() error";
		}
	}
    public String getRefreshRequested(){
		try{
			return response.get(REFRESH_REQUESTED).toString();
		}catch(Exception e){
			System.err.println("Usage.getRefreshRequested(): JSON Response not properly formatted " + response);
			return "Usage.getRefreshRequested() error";
		}
	}
    public UsageInfo getUsageInfo(){
		try{
			// getJSONObject throws when usage is missing or not an object, which selects the
			// fallback below.
			return new UsageInfo(response.getJSONObject(USAGE));
		}catch(Exception e){
			System.err.println("Usage.getUsage(): JSON Response not properly formatted " + response);
			// The empty constructor leaves mJson null, so getServiceTotal returns "$ Error" and
			// both list getters return empty lists.
			return new UsageInfo();
		}
	}
    public String getUsageServiceTotal(){
		try{
			// Each call looks up usage again; a total of 49.26 comes back as "49.26".
			return response.getJSONObject(USAGE).get(USAGE_SERVICE_TOTAL).toString();
		}catch(Exception e){
			System.err.println("Usage.getUsageServiceTotal(): JSON Response not properly formatted " + response);
			return "Usage.getUsageServiceTotal() error";
		}
	}
    public String getUsageServiceSummaries(){
		try{
			// Returns the summaries array as unparsed JSON text, such as "[{...}]";
			// getUsageInfo().getServiceSummaries() gives parsed objects.
			return response.getJSONObject(USAGE).get(USAGE_SERVICE_SUMMARIES).toString();
		}catch(Exception e){
			System.err.println("Usage.getUsageServiceSummaries(): JSON Response not properly formatted " + response);
			return "Usage.getUsageServiceSummaries() error";
		}
	}
    public String getUsageServiceDates(){
		try{
			// Also returns raw JSON text; parsed dates come from getUsageInfo().getServiceDates().
			return response.getJSONObject(USAGE).get(USAGE_SERVICE_DATES).toString();
		}catch(Exception e){
			System.err.println("Usage.getUsageServiceDates(): JSON Response not properly formatted " + response);
			return "Usage.getUsageServiceDates() error";
		}
	}
    
    public String getCurrentPhone(){
		try{
			return response.get(CURRENT_PHONE).toString();
		}catch(Exception e){
			System.err.println("Usage.getCurrentPhone(): JSON Response not properly formatted " + response);
			return "Usage.getCurrentPhone() error";
		}
	}
}
