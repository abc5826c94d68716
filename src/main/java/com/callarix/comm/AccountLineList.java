/*
 * Pulls line numbers and a document flag out of an account-lines server reply, which
 * ResponseParser holds in its response object. getAccountLines reads lines.numbers at the top
 * level, and getResultAccountLines reads result.lines.numbers one level deeper. isNeedDocument
 * reads lines.needDocument. Each method swallows parse failures and falls back to an empty list or
 * false, so a caller can't tell a missing key from an empty one.
 */
package com.callarix.comm;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountLineList extends ResponseParser {
    
    public static final String LINES = "lines";
    public static final String NUMBERS = "numbers";
    public static final String DESCRIPTIONS = "descriptions";
    
    public static final String NUMBER = "number";
    public static final String PIN    = "pin";
    public  static final String NEED_DOCUMENT    = "needDocument";
    public  static final String VALIDATION    = "validation";
    
    public static final int NUMBER_TYPE = 0;
    public static final int PIN_TYPE    = 1;

    public AccountLineList(ArrayList<String> serverResponse) {
        super(serverResponse);
    }

    /**
     * Collects each entry of response.lines.numbers as text; a missing lines object or numbers
     * array gives an empty list. Example: {"lines":{"numbers":["111","222"]}} yields [111, 222].
     */
    public List<String> getAccountLines(){

      List<String> accountLines = new ArrayList<String>();

      Log.d("__ACCOUNT LINES RESPONSE", ( response != null ) ? response.toString() : "");

      // A null response throws at the first optJSONObject call and lands in the catch, which
      // returns the still-empty list.
      try{
        JSONObject jsonObjTemp = response.optJSONObject(LINES);
        if(jsonObjTemp != null){
          JSONArray jsonArr = jsonObjTemp.optJSONArray(NUMBERS);
          if(jsonArr != null && jsonArr.length() > 0){
            for (int i = 0; i < jsonArr.length(); i++) {
              accountLines.add(jsonArr.getString(i));
            }
            }
      }
    }
    catch (Exception e){
        // Entries added before a failing getString stay in the returned list.
        return accountLines;
      }
        return accountLines;
    }

    /**
     * Unlike the list getters, this uses getJSONObject, so a missing lines key throws
     * JSONException, which is printed and leaves the result false; optBoolean also gives false
     * when the flag itself is absent.
     */
    public boolean isNeedDocument() {
        boolean needDocument = false;
        try {
            if (response != null) {
                JSONObject json = response.getJSONObject(LINES);
                if (json != null) {
                    needDocument = json.optBoolean(NEED_DOCUMENT);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return needDocument;
    }

    /**
     * Does the same extraction as getAccountLines but under the RESULT key inherited from
     * ResponseParser. getJSONObject throws when result or lines is missing, and a null response
     * throws at has(); the catch logs and returns whatever was collected.
     */
    public List<String> getResultAccountLines() {
        
        List<String> accountLines = new ArrayList<String>();

        Log.d("__ACCOUNT LINES RESULT RESPONSE", ( response != null ) ? response.toString() : "");

        try {
            
            JSONObject result = null;
            JSONObject lines = null;
            JSONArray accountLinesArr = null;

            if (response.has(RESULT)) {
                result = response.getJSONObject(RESULT);
                
                if (result!=null) {
                    lines = result.getJSONObject(LINES);

                    if (lines!=null) {
                        accountLinesArr = lines.optJSONArray(NUMBERS);
                        
                        if (accountLinesArr!=null && accountLinesArr.length()>0) {

                            for (int i = 0; i < accountLinesArr.length(); i++) {
                                accountLines.add(accountLinesArr.getString(i));
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        	Log.d("__ERROR WHEN PARSE JSON RESPONSE = getResultAccountLines()", ( response != null ) ? response.toString() : "");
        }
        return accountLines;
    }

}
