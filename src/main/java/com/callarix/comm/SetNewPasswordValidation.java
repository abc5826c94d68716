/*
 * Parses a JSON string once in the constructor and hands out three password fields as strings
 * through getters that read that parsed object. If parsing fails, response stays null, so every
 * getter then throws inside its own try, logs a message and returns null.
 */
package com.callarix.comm;

import org.json.JSONException;
import org.json.JSONObject;

/*
{"oldpassword": "AAAAAA",
	 "newpassword": "BBBB",	
	 "newpasswordvalidation": "BBBB"
	}
 */
public class SetNewPasswordValidation {
	private static final String OLDPASSWORD = "oldpassword";
	private static final String NEWPASSWORD = "newpassword";
	private static final String NEWPASSWORDVALIDATION = "newpasswordvalidation";
	
	/**
	 * Stays null when the constructor cannot parse the input; the getters depend on their catch
	 * blocks to cover that case.
	 */
	private JSONObject response = null;
	public SetNewPasswordValidation(String jsonString){
		try{
			response = new JSONObject(jsonString);
		}catch(JSONException ex){
			// The payload holds passwords, so it is not logged
			System.err.println("SetNewPasswordValidation: General failure to parse JSON response");
		}
	}
	
	public String getTemporaryPassword(){
		try{
			// Reads the "oldpassword" key; toString turns any JSON value, such as a number, into
			// text.
			return response.get(OLDPASSWORD).toString();
		}catch(Exception e){
			System.err.println("SetNewPasswordValidation.getTemporaryPassword(): JSON Response not properly formatted");
			return null;
		}
	}
	
	public String getNewPassword(){
		try{
			return response.get(NEWPASSWORD).toString();
		}catch(Exception e){
			System.err.println("SetNewPasswordValidation.getNewPassword(): JSON Response not properly formatted");
			return null;
		}
	}
	
	public String getNewPasswordRepeat(){
		try{
			// Reads the "newpasswordvalidation" key, the repeated entry of the new password.
			return response.get(NEWPASSWORDVALIDATION).toString();
		}catch(Exception e){
			System.err.println("SetNewPasswordValidation.getNewPasswordValidation():  JSON Response not properly formatted");
			return null;
		}
	}
		
}
