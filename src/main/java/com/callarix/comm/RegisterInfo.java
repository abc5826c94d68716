/*
 * Wraps a parsed JSON object and reads its "message" field.
 */
package com.callarix.comm;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterInfo {

	private JSONObject response = null;
	
	public RegisterInfo ( String response) {
		try {
            // Unparsable text, including an empty string, leaves response null instead of
            // throwing.
            this.response = new JSONObject(response);
        } catch (JSONException e) {
            System.err.println("UserInfoDetails: General failure to parse JSON response " + response);
        }
	}
	
	public RegisterInfo(JSONObject json ) {
		this.response = json;
	}
	
	private static final String MESSAGE = "message";
	
	public String getMessage() {
		String msg = "";
		try {
			// A null response or a missing key falls into the catch, so the result is an empty
			// string rather than an exception.
			msg = this.response.get(MESSAGE).toString();
		} catch (Exception e) {
			System.err.println("UserInfoDetails.getLastName(): JSON Response not properly formatted " + this.response);
		}
		return msg;
	}
}
