/*
 * Reads a free-numbers reply through the inherited response object. changePhone, refreshRequested
 * and currentPhone come back as text. The array under freeNumbers.freeNumbers becomes one
 * FreeNumber per element. Each getter catches its failure, logs to stderr and returns marker text
 * or an empty list.
 */
package com.callarix.comm;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class FreeNumbers extends ResponseParser {
    
    private static final String CHANGE_PHONE = "changePhone";
    private static final String REFRESH_REQUESTED = "refreshRequested";
    private static final String CURRENT_PHONE = "currentPhone";
    private static final String MESSAGE = "message";
    private static final String MODIFY_REQUEST = "modifyRequested";
    private static final String RESULT = "result";
    private static final String FREE_NUMBERS = "freeNumbers";
    
    public FreeNumbers(ArrayList<String> serverResponse) {
        super(serverResponse);
    }

    // getChangePhone()
    public String getChangePhone() {
        try {
            // get throws for a missing key, which the catch turns into marker text instead of
            // null.
            return response.get(CHANGE_PHONE).toString();
        } catch (Exception ex) {
            System.err.println("FreeNumbers.getChangePhone(): JSON Response not properly formatted " + response);
            return "FreeNumbers.getChangePhone() error"; 
        }
    }
    
    // getRefreshRequested()
    public String getRefreshRequested() {
        try {
            return response.get(REFRESH_REQUESTED).toString();
        } catch (Exception ex) {
            System.err.println("FreeNumbers.getRefreshRequested(): JSON Response not properly formatted " + response);
            return "FreeNumbers.getRefreshRequested() error"; 
        }
    }
    
    /**
     * Parsing happens on every call, so repeated calls build new FreeNumber objects each time.
     */
    public ArrayList<FreeNumber> getFreeNumberList(){
        try{
            ArrayList<FreeNumber> list = new ArrayList<FreeNumber>();
            // The array sits twice under the same key, e.g. {"freeNumbers":{"freeNumbers":[...]}}.
            // If the outer object is missing, the second call runs on null and the outer catch
            // returns an empty list.
            JSONArray jsonFreeNumberList = response.optJSONObject(FREE_NUMBERS).optJSONArray(FREE_NUMBERS);
            
            FreeNumber freeNumber = null;
            String freeNumberDetailsString = null;
            
            for (int i = 0; i < jsonFreeNumberList.length(); i++) {
                try {
                    freeNumberDetailsString = jsonFreeNumberList.getString(i);
                } catch (JSONException e) {
                    System.err.println("FreeNumbers.getFreeNumberDetails() - couldn't parse jsonFreeNumberDetailsList: " + Integer.toString(i));
                    e.printStackTrace();
                }
                
                // Each element's text is reparsed into its own FreeNumber, which holds a separate
                // parsed object.
                freeNumber = new FreeNumber(freeNumberDetailsString);
                list.add(freeNumber);
            }
            
            return list;
        } catch (Exception ex){
            System.err.println("CreditDetails.getBenefitsTable(): JSON Response not properly formatted " + response);
            return new ArrayList<FreeNumber>();
        }
    }
    
    public String getCurrentPhone() {
        try {
            // Same pattern as getChangePhone: the value as text, or marker text when the key or
            // response is missing.
            return response.get(CURRENT_PHONE).toString();
        } catch (Exception ex) {
            System.err.println("FreeNumbers.getCurrentPhone(): JSON Response not properly formatted " + response);
            return "FreeNumbers.getCurrentPhone() error"; 
        }
    }
}
