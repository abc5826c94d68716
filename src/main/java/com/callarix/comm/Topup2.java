/*
 * Reads a top-up response through the inherited response object; here canTopUp and changePhone are
 * read as booleans, version as an int, and topup as a nested object wrapped in Topup2Details.
 * Every getter catches failures and returns a default instead: false, "Error", -1, or a details
 * object built from "".
 */
package com.callarix.comm;

import java.util.ArrayList;

public class Topup2 extends ResponseParser {
	//JSON properties of the main Topup response
	private static final String VERSION = "version";
	private static final String REFRESH_REQUESTED = "refreshRequested";
	private static final String CHANGE_PHONE = "changePhone";
	private static final String CURRENT_PHONE = "currentPhone";
	private static final String CAN_TOP_UP = "canTopUp";
	private static final String TOPUP = "topup";
	
	public Topup2(ArrayList<String> response){
		super(response);
	}	
	
	// Returns the canTopUp flag of the response, false if it can't be read
	public boolean getCanTopUp(){
		try{
			// Unlike Topup.getCanTopup, which returns the value as text, this returns a boolean
			// and falls back to false.
			return response.getBoolean(CAN_TOP_UP);
		}catch(Exception e){
			System.err.println("Topup2.getCanTopUp(): JSON Response not properly formatted " + response);
			return false;
		}
	}
	
    public boolean getChangePhone(){
		try{
			return response.getBoolean(CHANGE_PHONE);
		}catch(Exception e){
			System.err.println("Topup2.getChangePhone(): JSON Response not properly formatted " + response);
			return false;
		}
	}
    
    public String getCurrentPhone(){
		try{
			return response.get(CURRENT_PHONE).toString();
		}catch(Exception e){
			System.err.println("Topup2.getCurrentPhone(): JSON Response not properly formatted " + response);
			return "Error";
		}
	}
    
    public boolean getRefreshRequested(){
		try{
			return response.getBoolean(REFRESH_REQUESTED);
		}catch(Exception e){
			System.err.println("Topup2.getChangePhone(): JSON Response not properly formatted " + response);
			return false;
		}
	}
    
    public Topup2Details getTopup2Details(){
		try{
			// The topup value is turned back into JSON text and parsed again by Topup2Details,
			// which keeps its own object.
			return new Topup2Details(response.get(TOPUP).toString());
		}catch(Exception e){
			System.err.println("Topup2.getTopup2Details(): JSON Response not properly formatted " + response);
			// Parsing "" fails inside Topup2Details and leaves its object null, so getLine and
			// getStatus return "LineError" and "StatusError".
			return new Topup2Details("");
		}
	}
    
    public int getVersion(){
    	try {
			// getInt accepts a number or a numeric string; -1 marks a version that is missing or
			// not numeric.
			return response.getInt(VERSION);
		} catch (Exception e) {
			System.err.println("Topup2.getVersion(): JSON Response not properly formatted " + response);
			return -1;
		}
    }
	
}
