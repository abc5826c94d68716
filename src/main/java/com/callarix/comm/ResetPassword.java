/*
 * Reads the message of a password-reset reply from its "reset" object, and falls back to the app's
 * internal server error text.
 */
package com.callarix.comm;

import android.content.Context;

import ar.com.callarix.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPassword extends ResponseParser {
	
	public ResetPassword(ArrayList<String> response){
		super(response);
	}
	
	protected static final String RESET = "reset";
	
	protected JSONObject getReset() {
		JSONObject reset;
		try {
			// optJSONObject returns null when the key is missing or is not an object; only a null
			// response reaches the catch.
			reset = this.response.optJSONObject(RESET);
		} catch (Exception e) {
			reset = null;
			System.err.println("ResetPassword.getReset(): JSON Response not properly formatted " + this.response);
			try {
				System.err.println(this.response.get(RESET).toString());
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return reset;
	}
	
	@Override
	public String getMessage(Context c){
		// Unlike the base lookup of result or top-level message, this reads only reset.message. A
		// missing reset object or a missing message both give the localized internal_server_error
		// string.
		JSONObject reset = getReset();
		if(reset == null){
			return c.getString(R.string.internal_server_error);
		}
		String msg;
		try {
			msg = reset.getString(ResponseParser.MESSAGE);
		} catch (JSONException e) {
			msg = c.getString(R.string.internal_server_error);
			e.printStackTrace();
		}
		return msg;
	}

}
