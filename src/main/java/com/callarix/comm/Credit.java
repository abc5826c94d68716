/*
 * Exposes four fields of a credit reply: changePhone, refreshRequested and currentPhone as text,
 * and creditDetails as a CreditDetails wrapper. Each getter reads the inherited response object.
 * Any failure, including a missing key or a null response, is printed to stderr and replaced by a
 * fixed fallback.
 */
package com.callarix.comm;

import java.util.ArrayList;

public class Credit extends ResponseParser {
    
    private static final String CREDIT_DETAILS    = "creditDetails";
    private static final String CHANGE_PHONE      = "changePhone";
    private static final String REFRESH_REQUESTED = "refreshRequested";
    private static final String CURRENT_PHONE     = "currentPhone";
    
    public Credit(ArrayList<String> serverResponse) {
        super(serverResponse);
    }

    // getChangePhone()
    public String getChangePhone() {
        try {
            // get throws for a missing key, and toString turns a boolean or number into text, e.g.
            // true becomes "true".
            return response.get(CHANGE_PHONE).toString();
        } catch (Exception ex) {
            System.err.println("Credit.getChangePhone(): JSON Response not properly formatted " + response);
            // The fallback is non-null marker text, so a null check can't detect the failure.
            return "Credit.getChangePhone() error"; 
        }
    }
    
    // getRefreshRequested()
    public String getRefreshRequested() {
        try {
            return response.get(REFRESH_REQUESTED).toString();
        } catch (Exception ex) {
            System.err.println("Credit.getRefreshRequested(): JSON Response not properly formatted " + response);
            return "Credit.getRefreshRequested() error"; 
        }
    }
    
    // getCreditDetails()
    public CreditDetails getCreditDetails() {
        try {
            // The nested object is serialized back to text and reparsed by CreditDetails, so each
            // call builds a fresh wrapper.
            return new CreditDetails(response.get(CREDIT_DETAILS).toString());
        } catch (Exception ex) {
            System.err.println("Credit.getCreditDetails(): JSON Response not properly formatted " + response);
            // An empty string fails to parse, giving a CreditDetails whose own getters all take
            // their fallbacks.
            return new CreditDetails(""); 
        }
    }
    
    // getCurrentPhone()
    public String getCurrentPhone() {
        try {
            return response.get(CURRENT_PHONE).toString();
        } catch (Exception ex) {
            System.err.println("Credit.getCurrentPhone(): JSON Response not properly formatted " + response);
            return "Credit.getCurrentPhone() error"; 
        }
    }
}
