/*
 * Reads the result of a set-new-password request: the validation object, wrapped in
 * SetNewPasswordValidation, and the passwordChanged flag.
 */
package com.callarix.comm;

import java.util.ArrayList;

public class SetNewPassword extends ResponseParser {

	public SetNewPassword( ArrayList<String> response) {
		super(response);
	}

	/**
	 * Passing null leaves response null, so the base constructor records the request as an error
	 * and every getter here returns its fallback.
	 */
	public SetNewPassword(){
		super(null);
	}
	
	private static final String VALIDATION = "validation";
	private static final String PASSWORD_CHANGED = "passwordChanged";

	public SetNewPasswordValidation getValidation() {
		SetNewPasswordValidation validation;
		try {
			// The object is passed on as JSON text; on any failure a validation built from empty
			// text is returned rather than null.
			validation = new SetNewPasswordValidation(this.response.get(VALIDATION).toString());
		} catch (Exception e) {
			validation = new SetNewPasswordValidation("");
			System.err.println("UserInfo.getValidation(): JSON Response not properly formatted " + this.response);
		}
		return validation;
	}

	public boolean getPasswordChanged(){
		boolean passChanged;
		try {
			// A missing key, a value that is neither a boolean nor the string "true" or "false",
			// or a null response all give false.
			passChanged = this.response.getBoolean(PASSWORD_CHANGED);
		} catch (Exception e) {
			passChanged = false;
			System.err.println("UserInfo.getValidation(): JSON Response not properly formatted " + this.response);
		}
		return passChanged;
	}

}
