/*
 * Reads the fields of a top-up response through the inherited response object. Boolean getters
 * fall back to false; string getters fall back to "" or to an error text naming the method, so
 * callers always get a value instead of an exception.
 */
package com.callarix.comm;

import java.util.ArrayList;

public class Topup extends ResponseParser {
	
	//Names for the JSONs
	private static final String CHANGE_PHONE = "changePhone";
	private static final String REFRESH_REQUESTED = "refreshRequested";
	private static final String CURRENT_PHONE = "currentPhone";
	private static final String CAN_TOP_UP = "canTopUp";
	private static final String TOPUP = "topup";
	private static final String TRANSACTION_ID = "txId";
	
	/**
	 * Passes null to ResponseParser; what response then holds is up to the superclass.
	 */
	public Topup(){
		super(null);
	}
		
	public Topup(ArrayList<String> response){
		super(response);
	}
	
	public boolean getRefreshRequested(){
		try{
			// getBoolean reads JSON true or false and also accepts the strings "true" and "false"
			// in any case.
			return response.getBoolean(REFRESH_REQUESTED);
		}catch(Exception e){
			System.err.println("Topup.getRefreshRequested(): JSON Response not properly formatted " + response);
			return false;
		}
	}
	
	public String getChangePhone(){
		try{
			return response.get(CHANGE_PHONE).toString();
		}catch(Exception e){
			System.err.println("Topup.getChangePhone(): JSON Response not properly formatted " + response);
			// The error text is returned in place of the value, so a caller comparing with "true"
			// sees it as false.
			return "Topup.getChangePhone() error";
		}
	}
		
	public String getCurrentPhone(){
		try{
			return response.get(CURRENT_PHONE).toString();
		}catch(Exception e){
			System.err.println("Topup.getCurrentPhone(): JSON Response not properly formatted " + response);
			return "";
		}
	}
		
	public String getCanTopup(){
		try{
			return response.get(CAN_TOP_UP).toString();
		}catch(Exception e){
			System.err.println("Topup.getCanTopup(): JSON Response not properly formatted " + response);
			return "Topup.getCanTopup() error";
		}
	}
	public boolean getTopup(){
		try{
			// Reads the "topup" key as a boolean, returning false if it is missing.
			return response.getBoolean(TOPUP);
		}catch(Exception e){
			System.err.println("Topup.getCanTopup(): JSON Response not properly formatted " + response);
			return false;
		}
	}
	public String getTransactionId(){
		try{
			// RESULT comes from ResponseParser; txId is read from that nested object, and "" is
			// returned if either level is missing.
			return response.getJSONObject(RESULT).getString(TRANSACTION_ID);
		}catch(Exception e){
			System.err.println("Topup.getTransactionId(): JSON Response not properly formatted " + response);
			return "";
		}
	}
}
