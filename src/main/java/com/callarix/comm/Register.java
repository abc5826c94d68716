/*
 * Extracts the "register" object from a server reply and wraps it in a RegisterInfo.
 */
package com.callarix.comm;

import java.util.ArrayList;

public class Register extends ResponseParser {

	private static final String REGISTER = "register";

	public Register( ArrayList<String> response) {
		
		super(response);
	}
	
	public RegisterInfo getRegisterInfo() {
		RegisterInfo registerInfo;
		try {
			// The object is turned back into text and parsed again by RegisterInfo. On any failure
			// the fallback RegisterInfo("") cannot parse, so its getMessage returns an empty
			// string.
			registerInfo = new RegisterInfo(this.response.get(REGISTER).toString());
		} catch (Exception e) {
			System.err.println("Register.getRegisterInfo(): JSON Response not properly formatted " + this.response);
			try {
				System.err.println(this.response.get(REGISTER).toString());
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			registerInfo = new RegisterInfo("");
		}
		return registerInfo;
	}

}
