/*
 * Thin subclass of Info whose two constructors pass a JSON object or its text straight through,
 * adding no behavior.
 */
package com.callarix.comm;

import org.json.JSONObject;

public class ServiceDate extends Info {

	public ServiceDate(JSONObject json) {
		super(json);
	}

	public ServiceDate(String serviceDate) {
		super(serviceDate);
	}

}
