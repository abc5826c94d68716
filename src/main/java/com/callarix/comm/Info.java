/*
 * Holds one label/value pair from a JSON object, built either from its text or from an already
 * parsed object. Each getter falls back to fixed text when the key or the object is missing.
 */
package com.callarix.comm;

import org.json.JSONException;
import org.json.JSONObject;

public class Info {


    public static final String CLASS_NAME = "Info";
    
    private JSONObject mJson = null;
    
    private static final String LABEL = "label";
    private static final String VALUE = "value";
    
    public Info(String jsonString){
        try{
            // Invalid text leaves mJson null, so both getters return their fallbacks.
            mJson = new JSONObject(jsonString);
        } catch (JSONException e) {
            System.err.println("Info: General failure to parse JSON response " + jsonString);
        }
    }
    
    public Info(JSONObject json) {
        // The given object is stored by reference, so later changes to it show through the
        // getters.
        mJson = json;
    }
    
    public String getValue(){
        try {
            return mJson.get(VALUE).toString();
        } catch (Exception ex) {
            System.err.println("Info.getValue(): JSON Response not properly formatted " + mJson);
            return "No Info."; 
        }
    }
    
    public String getLabel(){
        try {
            return mJson.get(LABEL).toString();
        } catch (Exception ex) {
            System.err.println("Info.getLabel(): JSON Response not properly formatted " + mJson);
            return "No Label."; 
        }
    }


    @Override
    public String toString() {
        // Calls both getters, so missing data shows up as the fallback texts instead of an
        // exception.
        return "Info: value[" + getValue() + "] label[" + getLabel() + "]";
    }



}
