/*
 * Wraps one JSON object for a summary line and reads its amount, detailName, quantity and subtotal
 * as strings. SummarySection.getDetails builds one for each element of its details array. Each
 * getter returns an empty string when the key is missing or the object is null, and logs the
 * object.
 */
package com.callarix.comm;

import org.json.JSONObject;

public class SummaryDetail {
	
	//Names for the JSONs 
		private JSONObject mJson = null;
		//JSON properties of the main response                              
		private static final String AMOUNT = "amount";
		private static final String DETAIL_NAME = "detailName";
		private static final String QUANTITY = "quantity";
		private static final String SUBTOTAL = "subtotal";
		
		/**
		 * Stored as given and may be null; the getters then fall into their catch blocks.
		 */
		public SummaryDetail(JSONObject json){
			mJson = json;
		}
		public String getAmount(){
			try{
				// toString renders a JSON number as text, so 9.99 is returned as "9.99".
				return mJson.get(AMOUNT).toString();
				}catch(Exception e){
					System.err.println("SummaryDetail.getAmount(): JSON Response not properly formatted " + mJson);
					return "";
				}
		}
		public String getDetailName(){
			try{
				return mJson.get(DETAIL_NAME).toString();
				}catch(Exception e){
					System.err.println("SummaryDetail.getDetailName(): JSON Response not properly formatted " + mJson);
					return "";
				}
		}
		public String getQuantity(){
			try{
				return mJson.get(QUANTITY).toString();
				}catch(Exception e){
					System.err.println("SummaryDetail.getQuantity(): JSON Response not properly formatted " + mJson);
					return "";
				}
		}
		public String getSubtotal(){
			try{
				return mJson.get(SUBTOTAL).toString();
				}catch(Exception e){
					System.err.println("SummaryDetail.getSubtotal(): JSON Response not properly formatted " + mJson);
					return "";
				}
		}
}
