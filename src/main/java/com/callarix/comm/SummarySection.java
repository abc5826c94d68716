/*
 * Wraps one JSON section holding a name and a details array, and turns each element of that array
 * into a SummaryDetail. getDetails builds a new list on every call, and neither getter throws.
 */
package com.callarix.comm;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SummarySection {

	//Names for the JSONs 
				private JSONObject mJson = null;
				//JSON properties of the main response                              
				private static final String DETAILS = "details";
				private static final String NAME = "name";
				
				public SummarySection(JSONObject json){
					mJson = json;
				}
				public ArrayList<SummaryDetail> getDetails(){
					ArrayList<SummaryDetail> summaryDetails = new ArrayList<SummaryDetail>();
					try{
						// optJSONArray gives null when the key is missing or not an array;
						// length() then throws and the outer catch returns an empty list.
						JSONArray jsonArr = mJson.optJSONArray(DETAILS);
						JSONObject jsonDetail = null;
						for(int i = 0; i < jsonArr.length(); i++){
							try{
								jsonDetail = jsonArr.getJSONObject(i);
							} catch (JSONException e){
								System.err.println("SummarySection.getDetails() - couldn't parse jsonFreeNumberDetailsList: " + Integer.toString(i));
								e.printStackTrace();
							}
							// A SummaryDetail is added for every index, so the list is as long as
							// the array.
							SummaryDetail summaryDetail = new SummaryDetail(jsonDetail);
							summaryDetails.add(summaryDetail);
						}
					} catch(Exception e){
						System.err.println("SummarySection.getDetails(): JSON Response not properly formatted " + mJson);
						// Any failure returns an empty list, never null.
						summaryDetails = new ArrayList<SummaryDetail>();
					}
					return summaryDetails;
				}
				public String getName(){
					try{
						// A missing name or a null object returns "" after logging.
						return mJson.get(NAME).toString();
						}catch(Exception e){
							System.err.println("SummarySection.getName(): JSON Response not properly formatted " + mJson);
							return "";
						}
			}
	
}
