/*
 * Base parser for server replies. The constructor joins the reply chunks, parses them into the
 * shared response JSON object and records a timing event as success or error; subclasses then read
 * their own keys from that object. The getters read common fields such as status, message,
 * validation errors and endpoint, and each catches failures and returns a fallback value instead
 * of throwing. The object travels through an Android Parcel as its JSON text, and the Parcel
 * constructor restores it without running the tracking again.
 */
package com.callarix.comm;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import ar.com.callarix.R;

import com.teldenex.snitch.Event;
import com.teldenex.snitch.Snitch;
import com.callarix.async.ApiTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseParser implements Parcelable{
	private String TAG = "ResponseParser";
	protected JSONObject response = null;
	/**
	 * Fallback returned by getEndpoint, and also sent as the message of API error events.
	 */
	private String DEFAULT_ENDPOINT = "/connectionfailed"; 
	private String DEFAULT_ENDPOINT_MESSAGE = ""; 
	public ResponseParser(ArrayList<String> serverResponse) {

		System.err.println("ResponseParser: " + serverResponse);

		if (serverResponse != null) {

			// Chunks are joined in list order with no separator, so a reply split across several
			// strings parses as one JSON text.
			StringBuilder responseString = new StringBuilder();
			for (String responseChunk : serverResponse) {
				responseString.append(responseChunk);
			}
			try {
				// A parse failure leaves response null, which isError below treats as an error.
				this.response = new JSONObject(responseString.toString());
			} catch (JSONException e) {
				System.err.println("Login: General failure to parse JSON response " + responseString.toString());
				System.err.println(responseString);
			}
		} else {
			this.response = null;
		}
		// Tracking runs for every reply built this way, including null input. On error, the event
		// label is the endpoint from the reply or the fallback. On success, the request is timed
		// against a URL built from getEndpoint.
		if(isError()){
			trackApiError("APIError", getEndpoint(), DEFAULT_ENDPOINT);
			ApiTask.reqEndTime = (int)System.currentTimeMillis();
			SnitchUtils.trackTimeEvent("Networking","Request", ServerCommands.SERVER_URL, ApiTask.getReponseTime(), Event.EventStatus.ERROR);
		}else{
			ApiTask.reqEndTime = (int)System.currentTimeMillis();
			SnitchUtils.trackTimeEvent("Networking", "Request", "https://mobile-api.example/data/v1/"+ getEndpoint(), ApiTask.getReponseTime(), Event.EventStatus.SUCCESS);
		}
	}

	/**
	 * Every API error is logged with value 0.0 and a server origin.
	 */
	public static void trackApiError(String errCategory, String errLabel, String errMsg){
		Snitch.getInstance().trackEvent(errCategory, errLabel, errMsg, 0.0, Event.EventStatus.ERROR, Event.EventOrigin.SERVER);
	}
	
	public boolean isError(){
		// True when the reply could not be parsed or its status is not a success value.
		return (response == null || !getStatus());
	}

	public static final String STATUS_CODE = "statusCode";
	public static final String STATUS = "status";
	
	/**
	 * 
	 * Gets request status
	 * 
	 * @return true on success, false otherwise
	 */
	public boolean getStatus() {
		// org.json getBoolean also accepts the strings "true" and "false"; any other value, a
		// missing key or a null response gives false.
		boolean status;
		try {
			
			// status may come as the string "OK" or as a boolean
			if (this.response.optString(STATUS).equals("OK")) {
				status = true;
			} else {
				status = this.response.getBoolean(STATUS);
			}
			
		} catch (Exception e) {
			status = false;
			System.err.println("Login.getStatus(): JSON Response not properly formatted " + this.response);
		}
		return status;
	}

	/**
	 * 
	 * Gets request status code
	 * 
	 * @return <ol>
	 *         <li>SUCCESS != -1</li>
	 *         <li>ERROR = -1</li>
	 *         </ol>
	 */
	public int getStatusCode() {
		// getInt also accepts numeric strings; a missing or non-numeric value, or a null response,
		// gives -1.
		int statusCode;
		try {
			statusCode = this.response.getInt(STATUS_CODE);
		} catch (Exception e) {
			statusCode = -1;
			System.err.println("Login.getStatusCode(): JSON Response not properly formatted " + this.response);
		}
		return statusCode;
	}
	

	public static final String RESULT = "result";
	public static final String MESSAGE = "message";
	
	/**
	 * 
	 * Get response
	 * 
	 * @param c
	 *            Context
	 * @return String
	 */
	public String getMessage(Context c) {
		// Starts with the localized error text, which is returned when no message is found or
		// anything throws, including a null response at the log call.
		String msg = c.getString(R.string.internal_server_error);
		try {

			Log.d("__RESPONSE JSON", this.response.toString());
			
			JSONObject result = null;
			
			// When a result object exists it wins: a top-level message is then ignored even if
			// result has none. A result that is not an object throws, and the default is kept.
			if(this.response.has(RESULT)){
				result = this.response.getJSONObject(RESULT);
			}
			
			if (result != null) {
				// message nested inside the result object
				if (result.has(MESSAGE)) {
					msg = result.getString(MESSAGE);
				}

			} else if(this.response.has(MESSAGE)){
				// message at the top level
				msg = this.response.getString(MESSAGE);
			}

		} catch (Exception e) {
			System.err.println("ResponseParser.getMessage(): JSON Response not properly formatted " + this.response);
		}
		return msg;
	}

	public static final String VALIDATION = "validation";
	public static final String NUMBER = "number";
	public static final String PIN = "pin";
	public static final String DOCUMENT = "document";
	public static final String NUM = "num";
	public static final String EMAIL = "email";
	public static final String USERNAME = "username";
	public static final String ENDPOINT = "endpoint";

	public static final int NUMBER_TYPE = 0;
	public static final int PIN_TYPE = 1;
	public static final int DOCUMENT_TYPE = 2;
		
	/**
	 * @return all present validation errors, one per line
	 */
	public String getValidationMessage(){
		// Fields are appended in the fixed order number, pin, document, num, email, username, each
		// ending in a newline: validation {"pin":"bad","email":"taken"} gives "bad\ntaken\n". With
		// no validation object the result is an empty string.
		StringBuilder message = new StringBuilder();				
		JSONObject result;
		try {
			if(this.response != null && this.response.has(VALIDATION)){
				result = this.response.getJSONObject(VALIDATION);
				if(result != null){
					if(result.has(NUMBER)){
						message.append(result.optString(NUMBER)).append("\n");
					}
					if(result.has(PIN)){
						message.append(result.optString(PIN)).append("\n");
					}
					if(result.has(DOCUMENT)){
						message.append(result.optString(DOCUMENT)).append("\n");
					}
					if(result.has(NUM)){
						message.append(result.optString(NUM)).append("\n");
					}
					if(result.has(EMAIL)){
						message.append(result.optString(EMAIL)).append("\n");
					}
					if(result.has(USERNAME)){
						message.append(result.optString(USERNAME)).append("\n");
					}
				}
			}
		} catch (Exception e) {
			//eats it
		}
		return message.toString();
	}
	
	public static final String COMMENT = "comentario";	
	
	public String getValidationComment(Context c){
		JSONObject result;
		String comment = "";
		try {
			// Reads validation.comentario; a missing validation object or a missing key gives an
			// empty string.
			if(this.response.has(VALIDATION)){
				result = this.response.getJSONObject(VALIDATION);
				if(result != null){
					comment = result.getString(COMMENT);
				}
			}
		} catch (JSONException e) {
			System.err.println("ResponseParser.getValidationComentario(): JSON Response not properly formatted " + this.response);
		}
		return comment;
	}
	
	public static final String RESULTS = "results";
	public static final String TRAMITE = "tramite";
	
	public String getTramiteMessage(Context c) {
		JSONObject result;
		JSONObject trasaction;
		JSONArray resultsArr;
		String comment = "";
		try {
			// Only the first element of result.results is read, joined as message, a space, then
			// tramite: {"message":"Done","tramite":"42"} gives "Done 42". A missing result gives
			// "", and a result without a results array falls into the catch, which also gives "".
			if(this.response.has(RESULT)){
				result = this.response.getJSONObject(RESULT);
				if(result != null){
					resultsArr = result.getJSONArray(RESULTS);
					if(resultsArr != null && resultsArr.length() > 0){
						trasaction = resultsArr.getJSONObject(0);
						if(trasaction != null){
							comment = trasaction.optString(MESSAGE)+" "+trasaction.optString(TRAMITE);
						}
					}
				}
			}
		} catch (JSONException e) {
			System.err.println("ResponseParser.geyTramiteMessage(): JSON Response not properly formatted " + this.response);
		}
		return comment;
	}

	/**
	 * A reply counts as a connection error when it has no top-level message key or was not parsed
	 * at all; the value is read only to trigger the exception.
	 */
	public boolean isConnectionError() {
		boolean error = false;
		try {
			this.response.get(MESSAGE).toString();
		} catch (Exception e) {
			error = true;
		}
		
		if(error) {
			System.err.println("connectionfailed");
			System.err.println("connectionfailed");
			System.err.println("connectionfailed");
		}
		
		return error;
	}
	
	public String getEndpoint() {
		String endpoint;
		try {
			// Any failure gives DEFAULT_ENDPOINT, so callers always get a non-null path.
			endpoint = this.response.get(ENDPOINT).toString();
		} catch (Exception e) {
			endpoint = DEFAULT_ENDPOINT;
			System.err.println("Account.getEndpoint(): JSON Response not properly formatted " + this.response);
		}
		return endpoint;
	}
	
	
	public String toString(){
		// Returns an empty string when nothing was parsed.
		return response != null ? response.toString() : "";
	}
	
	/**
	 * Rebuilds through the Parcel constructor, which skips the tracking done by the list
	 * constructor.
	 */
	public static final Parcelable.Creator<ResponseParser> CREATOR
	= new Parcelable.Creator<ResponseParser>() {
		public ResponseParser createFromParcel(Parcel in) {
			return new ResponseParser(in, 0);
		}

		public ResponseParser[] newArray(int size) {
			return new ResponseParser[size];
		}
	};
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		Log.v(TAG, "marshall JSON data" + response.toString());
		// The whole state travels as one string, and the Parcel constructor reads exactly this one
		// string back.
		dest.writeString(response.toString());
		
	}
	protected  ResponseParser (Parcel in, int ignore){
		// A null parcel or unparsable text leaves response null, so isError and the getters take
		// their fallback paths.
		if(in == null){
			Log.v(TAG, "ResponseParser: parcel is null");
			return;
		}
		try {
			String data  = in.readString();
			Log.v(TAG, "JSON String"+data);
			response = new JSONObject(data);
		}
		catch(JSONException e) {
			Log.e(TAG, "Failed to unmarshall JSON data", e);
		}
		catch(Exception e) {
			Log.e(TAG, "Failed to unmarshall JSON data", e);
		}
	}

	public JSONObject getResponse() {
		return response;
	}
}
