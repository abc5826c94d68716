/*
 * Reads a user-info response through the inherited response object. The validation and userInfo
 * values are turned back into JSON text and handed to UserInfoValidation and UserInfoDetails to
 * parse; on failure those are built from "" instead. The other getters return their field as text,
 * or an error string naming the method.
 */
package com.callarix.comm;

import java.util.ArrayList;

import org.json.JSONException;

public class UserInfo extends ResponseParser{

	//JSON properties of the main response
	private static final String CHANGE_PHONE = "changePhone";
	private static final String REFRESH_REQUESTED = "refreshRequested";
	private static final String UPDATE_REQUESTED = "updateRequested";
	private static final String USER_INFO = "userInfo";
	private static final String VALIDATION = "validation";
	private static final String CURRENT_PHONE = "currentPhone";
	
	//Constructor
	public UserInfo(){
		// Passes null to ResponseParser; what response then holds is up to the superclass.
		super(null);
	}
	public UserInfo(ArrayList<String> response){
		super(response);
	}
	
	//Get the User Info validation JSON Object
	public UserInfoValidation getValidation(){
		try{
			// toString turns a nested object into its JSON text before it is parsed again.
			return new UserInfoValidation(response.get(VALIDATION).toString());
		} catch(Exception e){
			System.err.println("UserInfo.getValidation(): JSON Response not properly formatted " + response);
			return new UserInfoValidation("");
		}
	}
	
	public String getChangePhone(){
		try{
			return response.get(CHANGE_PHONE).toString();
		}catch(Exception e){
			System.err.println("UserInfo.getChangePhone(): JSON Response not properly formatted " + response);
			return "UserInfo.getChangePhone() error";
		}
	}
	
	public String getRefreshRequested(){
		try{
			return response.get(REFRESH_REQUESTED).toString();
		}catch(Exception e){
			System.err.println("UserInfo.getRefreshRequested(): JSON Response not properly formatted " + response);
			return "UserInfo.getRefreshRequested() error";
		}
	}
	
	public String getUpdateRequested(){
		try{
			return response.get(UPDATE_REQUESTED).toString();
		}catch(Exception e){
			System.err.println("UserInfo.getUpdateRequested(): JSON Response not properly formatted " + response);
			return "UserInfo.getUpdateRequested() error";
		}
	}
	
	public UserInfoDetails getUserInfoDetails(){
		try{
			return new UserInfoDetails(response.get(USER_INFO).toString());
		}catch(Exception e){
			System.err.println("UserInfo.getUserInfoDetails(): JSON Response not properly formatted " + response);
			try {
				// Prints the raw userInfo value when it exists, to show what failed; a missing key
				// makes this get throw a JSONException, which is only printed.
				System.err.println(response.get(USER_INFO).toString());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// Built from "", so the details wrapper holds no parsed data.
			return new UserInfoDetails("");
		}
	}
	
	public String getCurrentPhone(){
		try{
			return response.get(CURRENT_PHONE).toString();
		}catch(Exception e){
			System.err.println("UserInfo.getCurrentPhone(): JSON Response not properly formatted " + response);
			return "UserInfo.getCurrentPhone() error";
		}
	}
	
}
