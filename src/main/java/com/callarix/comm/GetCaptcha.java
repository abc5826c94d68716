/*
 * Interprets a captcha reply in which the image arrives as a JSON array of numbers under captcha.
 * getImageBytes turns that array into a byte array, and getStringBase64 encodes it as Base64 text.
 * getMessage and isConnectionError override ResponseParser so that any false getStatus counts as a
 * connection error and the raw status field is returned as the message.
 */
package com.callarix.comm;

import android.content.Context;
import android.util.Base64;

import ar.com.callarix.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;

public class GetCaptcha extends ResponseParser {
    
    private static final String GET_CAPTCHA_SUCCESS = "Got Captcha";
    
    private static final String CAPTCHA = "captcha";

    public GetCaptcha(ArrayList<String> serverResponse) {
        super(serverResponse);
    }
    
    // getMessage()
    @Override
    public String getMessage(Context ctx) {
        // On success, fixed text is returned. Otherwise the raw status value is returned, and the
        // localized internal-server-error string is used only when reading that value fails.
        if(getStatus()) {
            return GET_CAPTCHA_SUCCESS;
        } else {
            try {
                return response.get(STATUS).toString();
            } catch (Exception e) {
                System.err.println("GetCaptcha.getMessage(): JSON Response not properly formatted " + response);
                return ctx.getString(R.string.internal_server_error); 
            }
        }
    }
    
    // isConnectionError()
    @Override
    public boolean isConnectionError() {
        System.err.println("isConnectionError() called");
        System.err.println("getStatus(): " + getStatus());
        // Any false status is reported as a connection error, whatever caused it.
        return !getStatus();
    }
    
    // getImageBytes()
    public byte[] getImageBytes() {
        try {
            JSONArray jsonArr = response.getJSONArray(CAPTCHA);
            if (ServerCommands.SERVER_DEBUG) {
                System.err.println("getImageBytes: JSONArray.toString(2)");
                System.err.println(jsonArr.toString(2));
            }
            // One byte per array element, kept in array order.
            byte[] bytes = new byte[jsonArr.length()];
            Double d;
            for (int i=0; i<jsonArr.length(); i++) {
                // Each value is read as a double and narrowed to a byte, so 65 stays 65 while 200
                // wraps to -56.
                d = jsonArr.getDouble(i); 
                bytes[i] = d.byteValue();
            }
            if (ServerCommands.SERVER_DEBUG) {
                System.err.println("getImageBytes: resulting bytes[]");
                System.err.println(Arrays.toString(bytes));                
            }
            return bytes;
        } catch (Exception ex) {
            System.err.println("GetCaptcha.getImage: JSON Response not properly formatted " + response);
            // Returns null rather than an empty array; getStringBase64 checks for that.
            return null;
        }
    }

    public String getStringBase64() {
        String result = "";
        byte[] bytes = getImageBytes();
        if (bytes!=null) {
            // Base64.DEFAULT wraps long output with line breaks; an absent image gives the empty
            // string set above.
            result = Base64.encodeToString(bytes, Base64.DEFAULT);
        }
        return result;
    }
}
