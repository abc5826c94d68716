/*
 * Wraps one entry of a free-number listing parsed from its JSON text, reading category, count,
 * listCode and isFree along with the numbers and info arrays. Each element of those arrays is
 * fetched as text and parsed again by Number or Info. Each getter catches its own failures, logs
 * the stored object and returns a fallback: marker text for strings, true for isFree, and an empty
 * list for the arrays.
 */
package com.callarix.comm;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FreeNumber {

    private static final String COUNT = "count";
    private static final String CATEGORY = "category";
    private static final String IS_FREE = "isFree";
    private static final String NUMBERS = "numbers";
    private static final String LIST_CODE = "listCode";
    private static final String INFO = "info";
    
    /**
     * Stays null when the constructor's text is not valid JSON; the getters then rely on their
     * catch blocks.
     */
    private JSONObject response = null;
    
    public FreeNumber(String jsonString){
        try  {
            this.response = new JSONObject(jsonString);
        } catch (JSONException e) {
            System.err.println("FreeNumberDetails: General failure to parse JSON response " + jsonString);
        }
    }
    
    public String getCategory(){
        try {
           // toString gives the text form of whatever JSON value is stored, e.g. a numeric
           // category comes back as digits.
           return response.get(CATEGORY).toString();
        } catch (Exception ex) {
            System.err.println("FreeNumberDetails.getCategory(): JSON Response not properly formatted " + response);
            return "FreeNumberDetails.getCategory() error"; 
        }
    }
    
    public boolean isFree(){
        try {
            // optBoolean returns false for a missing key, so the catch below runs only when
            // response is null, and that case reports true.
            return response.optBoolean(IS_FREE);
         } catch (Exception ex) {
             System.err.println("FreeNumberDetails.isFree(): JSON Response not properly formatted " + response);
             return true; 
         }
    }
    
    public String getCount(){
        try {
            // A count stored as a number is still returned as text, e.g. 3 becomes "3".
            return response.get(COUNT).toString();
        } catch (Exception ex) {
            System.err.println("FreeNumberDetails.getCount(): JSON Response not properly formatted " + response);
            return "FreeNumberDetails.getCount() error"; 
        }
    }
    
    public String getListCode(){
        try {
            return response.get(LIST_CODE).toString();
        } catch (Exception ex) {
            System.err.println("FreeNumberDetails.getListCode(): JSON Response not properly formatted " + response);
            return "FreeNumberDetails.getListCode() error"; 
        }
    }
    
    /**
     * A missing numbers array makes optJSONArray return null, the length call throws, and the
     * outer catch returns an empty list. Otherwise each element is read with getString and parsed
     * by Number, so ["a","b"] yields two entries built from "a" and "b".
     */
    public ArrayList<Number> getNumbers() {
        try {
            ArrayList<Number> list = new ArrayList<Number>();
            JSONArray jsonNumberList = response.optJSONArray(NUMBERS);
            
            String numString = null;
            Number number = null;

            for (int i = 0; i < jsonNumberList.length(); i++) {
                try {
                    numString = jsonNumberList.getString(i);
                    number = new Number(numString);
                } catch (JSONException e) {
                    System.err.println("FreeNumberDetails.getNumbers() - couldn't parse jsonNumberList: " + Integer.toString(i));
                    e.printStackTrace();
                }
                
                list.add(number);
            }
                
            return list;
        } catch(Exception ex) {
            System.err.println("FreeNumberDetails.getNumbers(): JSON Response not properly formatted " + response);
            return new ArrayList<Number>();
        }
    }
    
    /**
     * Mirrors getNumbers for the info array. Each element's text is parsed by Info, and a missing
     * array ends in the outer catch with an empty list.
     */
    public ArrayList<Info> getInfo() {
        try {
            ArrayList<Info> list = new ArrayList<Info>();
            JSONArray jsonInfoList = response.optJSONArray(INFO);
            
            String infoString = null;
            Info info = null;
            
            for (int i = 0; i < jsonInfoList.length(); i++) {
                try {
                    infoString = jsonInfoList.getString(i);
                    info = new Info(infoString);
                } catch (JSONException e) {
                    System.err.println("FreeNumberDetails.getInfo() - couldn't parse jsonInfoList: " + Integer.toString(i));
                    e.printStackTrace();
                }
                
                list.add(info);
            }
                
            return list;
            } catch(Exception ex) {
                System.err.println("FreeNumberDetails.getInfo(): JSON Response not properly formatted " + response);
                return new ArrayList<Info>();
            }
    }
    

    @Override
    public String toString() {
        // String.valueOf keeps this from throwing when response is null, printing "null" instead.
        return String.valueOf(response);
    }
    
    
}
