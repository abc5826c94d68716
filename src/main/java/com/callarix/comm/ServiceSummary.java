/*
 * Wraps one service-summary JSON object and reads its name, its total and its list of sections,
 * turning each section object into a SummarySection. Every getter catches failures and returns a
 * fallback: an empty list, an empty name, or the text "$ Error" for the total.
 */
package com.callarix.comm;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceSummary {

	private JSONObject mJson = null;
	
	public ServiceSummary(JSONObject json) {
		// The object is held as given and may be null; each getter handles that case through its
		// catch.
		this.mJson = json;
	}
	
	private static final String SECTIONS = "sections";
	private static final String NAME = "name";
	private static final String TOTAL = "total";
	
	/**
	 * A null object or a missing "sections" array makes the outer catch return an empty list.
	 * Otherwise the result has one section per array element that is an object; other elements
	 * are skipped.
	 */
	public ArrayList<SummarySection> getSections() {
		ArrayList<SummarySection> sections = new ArrayList<SummarySection>();
		try {
			JSONObject jsonSection = null;
			JSONArray jsonArr = this.mJson.optJSONArray(SECTIONS);
			for(int i = 0; i < jsonArr.length(); i++) {
				try {
					  jsonSection = jsonArr.getJSONObject(i);
					} catch (JSONException e) {
					  System.err.println("SummarySection.getDetails() - couldn't parse jsonFreeNumberDetailsList: " + Integer.toString(i));
					  e.printStackTrace();
					  continue;
					}
				
				sections.add(new SummarySection(jsonSection));
			}
		} catch(Exception e) {
			System.err.println("SummarySection.getDetails(): JSON Response not properly formatted " + this.mJson);
			// Sections collected before a failure outside the per-element check are dropped, so
			// such a failure returns an empty list rather than a partial one.
			sections = new ArrayList<SummarySection>();
		} 
		return sections;
	}
	
	public String getName() {
		String name;
		try {
			name = this.mJson.get(NAME).toString();
		} catch (Exception e) {
			name = "";
			System.err.println("ServiceSummary.getName(): JSON Response not properly formatted " + this.mJson);
		}
		return name;
	}
	
	public String getTotal() {
		String total;
		try {
			// get throws on a missing key or a null object, giving the fixed text "$ Error"
			// instead of a value.
			total = this.mJson.get(TOTAL).toString();
		} catch (Exception e) {
			total = "$ Error";
			System.err.println("ServiceSummary.getTotal(): JSON Response not properly formatted " + this.mJson);
		}
		return total;
	}
	
}
