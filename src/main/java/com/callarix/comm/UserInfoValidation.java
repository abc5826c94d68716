/*
 * Parses a JSON string that carries an email and two password fields, and returns each one as a
 * string. A parse failure is printed and swallowed, which leaves response null. Each getter then
 * catches the resulting exception, logs it and returns null, as it also does for a missing key.
 */
package com.callarix.comm;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoValidation {
    private static final String EMAIL = "email";
    private static final String PASSWORD = "password";
    private static final String PASSWORD2 = "password2";
    /**
     * Stays null when parsing fails; the getters rely on their catch blocks for that case.
     */
    private JSONObject response = null;

    public UserInfoValidation(String responseStr) {
        try {
            this.response = new JSONObject(responseStr);
        } catch (JSONException e) {
            System.err.println("UserInfoValidation: General failure to parse JSON response " + responseStr);
        }
    }

    public String getEmail() {
        // Starting at null makes a failed lookup return null, unlike UserInfoDetails, which
        // returns a fallback text.
        String ret = null;
        try {
            ret = this.response.get(EMAIL).toString();
        } catch (Exception e) {
            System.err.println("UserInfoValidation.getEmail(): JSON Response not properly formatted " + this.response);
        }
        return ret;
    }

    public String getPassword() {
        String ret = null;
        try {
            ret = this.response.get(PASSWORD).toString();
        } catch (Exception e) {
            System.err.println("UserInfoValidation.getPassword(): JSON Response not properly formatted " + this.response);
        }
        return ret;
    }

    public String getPassword2() {
        String ret = null;
        try {
            ret = this.response.get(PASSWORD2).toString();
        } catch (Exception e) {
            System.err.println("UserInfoValidation.getPassword2(): JSON Response not properly formatted " + this.response);
        }
        return ret;
    }
}
