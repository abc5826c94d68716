package com.callarix.comm;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class interpreting JSON object which is part of a JSON responce
 * from Server
 *
 */
public class Number {

	public static final String CLASS_NAME = "Number";
	
	private static final String INFO = "info";
	private static final String LABEL = "label";
	private static final String NUMBER = "number";
	private static final String DISABLED = "disabled";
	private static final String ADD = "add";
	
	/**
	 * Null when string parsing fails or when built with a null JSONObject; the text getters then
	 * return their "No ..." placeholders.
	 */
	private JSONObject mJson = null;
	
	/**
	 * Constructor that takes a string representation of a JSON object,
	 * internally converts it to JSON object and stores it in mJSON
	 * 
	 * @param	jsonStr
	 * 			JSON input as String
	 */
	public Number(String jsonStr)
	{
		// Parse errors are only logged; the object is still constructed.
		try
		{
			this.mJson = new JSONObject( jsonStr );
		}
		catch(JSONException ex)
		{
			System.err.println("Number: General failure to parse JSON response "+jsonStr);
		}
	}
	
	/**
	 * Alternative constructor that takes a JSONObject whcih is then stored
	 * in mJson. Input is object, not String
	 * 
	 * @param	json
	 * 			JSONObject
	 */
	public Number(JSONObject json)
	{
		// Keeps a reference to the given object, not a copy; later changes to it show through the
		// getters.
		this.mJson = json;		
	}
	
	
	/**
	 * Returns info.
	 * <p>
	 * Returns "No Info." if JSON response is not properly formatted
	 * @return
	 */
	public String getInfo()
	{
		String info = "";
		
		try
		{
			info = this.mJson.get(INFO).toString();
		}
		catch(Exception ex)
		{
			System.err.println("Number.getInfo(): JSON Response not properly formatted " + this.mJson);
			info =  "No Info.";
		}
		
		return info;
	}
	
	/**
	 * Returns label
	 * <p>
	 * Returns "No Label." if JSON response is not properly formatted
	 * @return
	 */
	public String getLabel()
	{
		String label = "";
		
		try
		{
			label = this.mJson.get(LABEL).toString();
		}
		catch(Exception ex)
		{
			System.err.println("Number.getLabel(): JSON Response not properly formatted " + this.mJson);
			label =  "No Label.";
		}
		
		return label;
	}
	
	/**
	 * Returns number.
	 * <p>
	 * Returns "No Number." if JSON response is not properly formatted
	 * @return
	 */
	public String getNumber()
	{
		String number = "";
		
		try
		{
			number = this.mJson.get(NUMBER).toString();
		}
		catch(Exception ex)
		{
			System.err.println("Number.getNumber(): JSON Response not properly formatted " + this.mJson);
			number =  "No Number.";
		}
		
		return number;
	}	
	
	/**
	 * Returns a boolean which is true if number is disabled
	 * 
	 * @return
	 */
	public boolean isDisabled()
	{
		boolean disabled = false;
		
		try
		{
			// optBoolean gives false for a missing key or a value it cannot read as a boolean;
			// only a null mJson reaches the catch, which reports the number as disabled.
			disabled = this.mJson.optBoolean( DISABLED );
		}
		catch(Exception ex)
		{
			System.err.println("Number.getNumber(): JSON Response not properly formatted " + this.mJson);
			disabled =  true;
		}
		
		return disabled;		
	}
	
	/**
	 * Returns a boolean which is true if number is flagged with "add".
	 * 
	 * @return
	 */
	public boolean isAppendable()
	{
		boolean appendable = false;
		
		try
		{
			// A null mJson reads as not appendable, the opposite default from isDisabled.
			appendable = this.mJson.optBoolean( ADD );
		}
		catch(Exception ex)
		{
			System.err.println("Number.getNumber(): JSON Response not properly formatted " + this.mJson);
			appendable =  false;
		}
		
		return appendable;
	}
	
	
	
	@Override
	public String toString()
	{
		// Calls each getter, so an unparsed object prints the three placeholders and logs three
		// errors.
		return CLASS_NAME + ": info[" + this.getInfo() +
				 "] label[" + this.getLabel() +
				 "] number[" + this.getNumber() + "]";
	}	
}
