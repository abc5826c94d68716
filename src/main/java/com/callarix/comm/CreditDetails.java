/*
 * Wraps the creditDetails JSON object. It turns the balanceTable and benefitsTable arrays into
 * BalanceTable and BenefitsTable and returns balanceTotalSummary as text. The constructor parses
 * the given text once; if parsing fails, the stored object stays null and each getter falls back
 * through its catch block.
 */
package com.callarix.comm;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreditDetails {
    
    private static final String BALANCE_TABLE = "balanceTable";
    private static final String BENEFITS_TABLE = "benefitsTable";
    private static final String BALANCE_TOTAL_SUMMARY = "balanceTotalSummary";
    
    private JSONObject response;

    public CreditDetails(String jsonString){
        super();
        try {
            // Invalid text, including the empty string Credit passes on failure, leaves response
            // null.
            this.response = new JSONObject(jsonString); 
        } catch (JSONException e) {
            System.err.println("CreditDetails: General failure to parse JSON response " + jsonString);
        }
    }

    // getBalanceTable()
    public BalanceTable getBalanceTable() {
        try {
            // getJSONArray throws when the key is missing or isn't an array, so the catch covers
            // both cases as well as a null response.
            JSONArray jsonArr = response.getJSONArray(BALANCE_TABLE);
            return new BalanceTable(jsonArr);
        } catch (Exception ex) {
            System.err.println("CreditDetails.getBalanceTable(): JSON Response not properly formatted " + response);
            // The fallback passes null to the table constructor instead of returning null from
            // this method.
            BalanceTable balanceTable = new BalanceTable(null); 
            return balanceTable;
        }
    }

    // getBenefitsTable()
    public BenefitsTable getBenefitsTable() {
        try {
            JSONArray jsonArr = response.getJSONArray(BENEFITS_TABLE);
            return new BenefitsTable(jsonArr);
        } catch (Exception ex) {
            System.err.println("CreditDetails.getBenefitsTable(): JSON Response not properly formatted " + response);
            BenefitsTable benefitsTable = new BenefitsTable(null); 
            return benefitsTable;
        }
    }

    // getBalanceTotalSummary()
    public String getBalanceTotalSummary() {
        try {
            // Any JSON value is returned as its text form; on failure, callers get the marker
            // string below, not null.
            return response.get(BALANCE_TOTAL_SUMMARY).toString();
        } catch (Exception ex) {
            System.err.println("CreditDetails.getBalanceTotalSummary(): JSON Response not properly formatted " + response);
            return "CreditDetails.getBalanceTotalSummary() error"; 
        }
    }

    @Override
    public String toString() {
        return response.toString();
    }
}
