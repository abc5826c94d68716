/*
 * Wraps a logout server response; all parsing comes from ResponseParser.
 */
package com.callarix.comm;

import java.util.ArrayList;

public class Logout extends ResponseParser {

	public Logout(ArrayList<String> serverResponse) {
		super(serverResponse);
	}
}
