package com.callarix.comm;

import org.json.JSONException;
import org.json.JSONObject;

/*
{
	"line": "<phone number>",
	"status": "titular",
	"history": [{
		"activationTime": "",
		"creationTime": 1374679647180,
		"id": "art 24649ts 1495ti 1",
		"isSuccess": "",
		"reason": "",
		"transactionId": "art 24649ts 1495ti 1",
		"type": "topup"
	},
	{
		"activationTime": 1374679645958,
		"creationTime": 1374524625094,
		"id": "art 24490ts 1200ti 5",
		"isSuccess": true,
		"reason": "top-up 5",
		"transactionId": "art 24490ts 1200ti 5",
		"type": "topup"
	},
	{
		"activationTime": 1374679642947,
		"creationTime": 1374524396524,
		"id": "art 24490ts 1200ti 3",
		"isSuccess": true,
		"reason": "top-up ",
		"transactionId": "art 24490ts 1200ti 3",
		"type": "topup"
	}]

*/

public class Topup2Details {
	
	//JSON properties of the Topup Details
	private static final String LINE = "line";
	private static final String STATUS = "status";
	private static final String HISTORY = "history";

	
	/**
	 * Stays null when the text cannot be parsed. The getters then return their fallback values.
	 */
	private JSONObject response = null;
	public Topup2Details(String jsonString){
		try{
			response = new JSONObject(jsonString);
		}catch(JSONException ex){
			System.err.println("Topup2Details: General failure to parse JSON response " + jsonString);
		}
	}
	
	/**
	 * Wraps the "history" array. When it is missing or not an array, a table over null is returned
	 * rather than null.
	 */
	public HistoryTable getHistoryTable(){
		try{
			return new HistoryTable(response.getJSONArray(HISTORY));
		}catch(Exception e){
			System.err.println("Topup2Details.getHistoryTable(): JSON Response not properly formatted " + response);
			return new HistoryTable(null);
		}
	}
	
    /**
     * "LineError" and "StatusError" are the fallback values, so a check for "" does not detect a
     * failure.
     */
    public String getLine(){
		try{
			return response.get(LINE).toString();
		}catch(Exception e){
			System.err.println("Topup2Details.getLine(): JSON Response not properly formatted " + response);
			return "LineError";
		}
	}
    
    public String getStatus(){
		try{
			return response.get(STATUS).toString();
		}catch(Exception e){
			System.err.println("Topup2Details.getStatus(): JSON Response not properly formatted " + response);
			return "StatusError";
		}
	}
	
}
