/*
 * Reads the payment history out of a server response. The "history" value is taken as text, parsed
 * again as a JSON object, and each row of its "list" array becomes a PaymentHistoryItem holding a
 * date and a total. Read failures are logged to standard error and give an empty string or list
 * rather than an exception.
 */
package com.callarix.comm;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentHistory extends ResponseParser{

	public static final String PAYMENT_HISTORY = "history";
	public static final String PAYMENT_HISTORY_LIST = "list";
	public static final String PAYMENT_HISTORY_LENGTH = "length";
	
	public PaymentHistory(ArrayList<String> serverResponse) {
		super(serverResponse);
	}
	
	/**
	 * Returns the "history" value as text, or an empty string when it cannot be read;
	 * getPaymentHistoryItens parses that text a second time.
	 */
	public String getPaymentHistoryContainer() {
		String paymentHistory = "";
		
		try
		{
			paymentHistory = this.response.get(PAYMENT_HISTORY).toString();
		}
		catch(Exception ex)
		{
			System.err.println("PaymentHistory.getAction(): JSON Response not properly formatted " + this.response);
			paymentHistory = "";
		}
		
		return paymentHistory;
		
		
	}
	
	public List<PaymentHistoryItem> getPaymentHistoryItens(){
		List<PaymentHistoryItem> itens = new ArrayList<PaymentHistoryItem>();
		
		try 
		{
			// An empty container string makes this constructor throw JSONException, so a missing
			// history ends in an empty list.
			JSONObject	jsonDetail = new JSONObject(this.getPaymentHistoryContainer()); 
			if(jsonDetail != null){
				JSONArray jsonArr = jsonDetail.optJSONArray(PAYMENT_HISTORY_LIST); 
			
				if( jsonArr != null && jsonArr.length() > 0 ){
					for(int i = 0; i < jsonArr.length(); i++) {						
						
						// Each row must itself be an array read by position, index 0 as the
						// payment date and index 1 as the total; rows that are not arrays are
						// skipped and missing positions give empty strings.
						JSONArray jsonArrTemp = jsonArr.optJSONArray( i );
						if( jsonArrTemp != null ){						
							PaymentHistoryItem pmtHistoryItenTemp = new PaymentHistoryItem();
							
							pmtHistoryItenTemp.
								setPaymentDate( jsonArrTemp.optString( 0 ) ).
								setTotalValue( jsonArrTemp.optString( 1 ) );
								
							itens.add( pmtHistoryItenTemp );							
						}						
					}
				}	
			}
		} 
		catch (JSONException e) 
		{
			System.err.println("PaymentHistory.getPaymentHistoryItens(): " +
					"JSON Response not properly formatted ");
		}
		
		return itens;
	}

}
