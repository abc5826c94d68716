package com.callarix.comm;

import org.json.JSONArray;
import org.json.JSONException;

public class TableItem {
	
	
	private JSONArray mJson = null;
	
	public TableItem (JSONArray json){
		this.mJson = json;
	}
	
	// Returns the value of position n. Empty string if it can't be read
	public String get(int n){
		String result = null;
		try {
			result = mJson.getString(n);
		} catch (JSONException e) {
			e.printStackTrace();
			result = "";
		}
		catch (Exception e){
			e.printStackTrace();
			result = "";
		}
		return result;
	}
	
	/**
	 * A null array counts as 0, so loops bounded by size() never call get on it.
	 */
	public int size(){
		return (mJson == null ? 0 : mJson.length());
	}

}
