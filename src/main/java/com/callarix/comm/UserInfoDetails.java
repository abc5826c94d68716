/*
 * Wraps a JSON object of user profile fields and returns each field as a string. It is built
 * either from an already parsed JSONObject or from raw text. A parse failure in the text
 * constructor is only printed to stderr, which leaves response null. Each getter reads one key
 * with get(...).toString() inside a catch-all. A missing key, or a null response, is logged and
 * replaced by a fixed fallback string, so no getter passes an exception to its caller.
 */
package com.callarix.comm;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoDetails {

    /**
     * Key names looked up in the wrapped object; changing one changes which JSON field its getter
     * reads.
     */
    private static final String FIRST_NAME = "firstName";
    private static final String LAST_NAME = "lastName";
    private static final String COUNTRY = "country";
    private static final String GENDER = "gender";
    private static final String DOB = "dob";
    private static final String EMAIL = "email";
    private static final String PASSWORD = "password";
    private static final String DOCUMENT_ID = "documentId";
    private static final String DOCUMENT_TYPE = "documentType";
    private static final String NICK_NAME = "nickName";
    private static final String USER_NAME = "userName";
    /**
     * Parsed user data; it stays null when the string constructor fails to parse, a case the
     * getters absorb through their catch blocks.
     */
    private JSONObject response;

    /**
     * Stores the given object itself rather than a copy, so later changes to it show through the
     * getters.
     */
    public UserInfoDetails(JSONObject response) {
        this.response = response;
    }

    /**
     * Parses the raw text; on JSONException a message is printed and construction still completes
     * with response left null.
     */
    public UserInfoDetails(String responseStr) {

        try {
            this.response = new JSONObject(responseStr);
        } catch (JSONException e) {
            System.err.println("UserInfoDetails: General failure to parse JSON response " + responseStr);
        }
    }

    public String getLastName() {
        String ret;
        try {
            // get throws for a missing key, and toString turns non-string values into text: a
            // number 5 becomes "5" and JSON null becomes "null".
            ret = this.response.get(LAST_NAME).toString();
        } catch (Exception e) {
            System.err.println("UserInfoDetails.getLastName(): JSON Response not properly formatted " + this.response);
            // Failure returns this marker text instead of null, so callers always receive a
            // non-null string and must compare against it to detect the error.
            ret = "UserInfoDetails.getLastName() error";
        }
        return ret;
    }

    public String getNickName() {
        String ret;
        try {
            ret = this.response.get(NICK_NAME).toString();
        } catch (Exception e) {
            System.err.println("UserInfoDetails.getNickName(): JSON Response not properly formatted " + this.response);
            ret = "UserInfoDetails.getNickName() error";
        }
        return ret;
    }

    public String getEmail() {
        String ret;
        try {
            ret = this.response.get(EMAIL).toString();
        } catch (Exception e) {
            System.err.println("UserInfoDetails.getEmail(): JSON Response not properly formatted " + this.response);
            ret = "UserInfoDetails.getEmail() error";
        }
        return ret;
    }

    public String getDob() {
        String ret;
        try {
            ret = this.response.get(DOB).toString();
        } catch (Exception e) {
            System.err.println("UserInfoDetails.getDob(): JSON Response not properly formatted " + this.response);
            ret = "UserInfoDetails.getDob() error";
        }
        return ret;
    }

    public String getUserName() {
        String ret;
        try {
            ret = this.response.get(USER_NAME).toString();
        } catch (Exception e) {
            System.err.println("UserInfoDetails.getUserName(): JSON Response not properly formatted " + this.response);
            ret = "UserInfoDetails.getUserName() error";
        }
        return ret;
    }

    public String getFirstName() {
        String ret;
        try {
            ret = this.response.get(FIRST_NAME).toString();
        } catch (Exception e) {
            System.err.println("UserInfoDetails.getFirstName(): JSON Response not properly formatted " + this.response);
            ret = "UserInfoDetails.getFirstName() error";
        }
        return ret;
    }

    public String getPassword() {
        String ret;
        try {
            ret = this.response.get(PASSWORD).toString();
        } catch (Exception e) {
            System.err.println("UserInfoDetails.getPassword(): JSON Response not properly formatted " + this.response);
            ret = "UserInfoDetails.getPassword() error";
        }
        return ret;
    }

    public String getDocumentId() {
        String ret;
        try {
            ret = this.response.get(DOCUMENT_ID).toString();
        } catch (Exception e) {
            System.err.println("UserInfoDetails.getDocumentId(): JSON Response not properly formatted " + this.response);
            ret = "UserInfoDetails.getDocumentId() error";
        }
        return ret;
    }

    public String getCountryAbbr() {
        String ret;
        try {
            ret = this.response.get(COUNTRY).toString();
        } catch (Exception e) {
            System.err.println("UserInfoDetails.getCountryAbbr(): JSON Response not properly formatted " + this.response);
            // Country and gender fall back to "Unknown" instead of a method-specific error text,
            // so a missing value reads like an ordinary answer.
            ret = "Unknown";
        }
        return ret;
    }

    public String getGender() {
        String ret;
        try {
            ret = this.response.get(GENDER).toString();
        } catch (Exception e) {
            System.err.println("UserInfoDetails.getCountryAbbr(): JSON Response not properly formatted " + this.response);
            ret = "Unknown";
        }
        return ret;
    }

    @Override
    public String toString() {
        return response.toString();
    }

}
