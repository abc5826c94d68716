/*
 * Turns an Event into a URL-encoded form string and stores it in the SnitchDB queue for later
 * sending. recordEvent starts a SnitchRecordEventTask. Its doInBackground builds one map from the
 * protocol fields, the fields for the event's type, then the event's custom and global params. It
 * encodes that map with buildParamsStringToSend and inserts the result with offerDB. Each later
 * putAll replaces keys already present, so a custom param named label replaces the event's own
 * label, and a global param replaces both.
 */
package com.teldenex.snitch;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SnitchDispatcher {

	public static final String TAG = SnitchDispatcher.class.getSimpleName();
	private Context mContext;
	private SnitchDB mQueue;
	private DeviceInfo mDeviceInfo;
	private String mProfileID;

	public SnitchDispatcher(Context context, SnitchDB queue, String profileID) {
		mContext = context;
		mQueue = queue;
		mProfileID = profileID;
		// Fetched once here, so every event built by this dispatcher reads device state through
		// this one DeviceInfo reference, at the moment its task runs.
		mDeviceInfo = DeviceInfo.getInstance(this.mContext);
	}

	/**
	 * Fields sent with every event, whatever its type. Values are read when the background task
	 * runs, not when recordEvent was called, so timestamp and battery figures reflect that later
	 * moment. parent and networkSignalStrength are always empty here, so buildParamsStringToSend
	 * drops them and they never reach the request.
	 */
	private Map<String, String> buildDefaultParams(Event dataEvent) {
		Map<String, String> params = new HashMap<String, String>();

		params.put("profileID", this.mProfileID);
		params.put("v", "2"); // Version parameter

		// Event Type
		params.put("eventType", dataEvent.getType().description());
		
		// Proximity state
		params.put("proximityState", this.mDeviceInfo.getProximityState());

		// Application State
		params.put("applicationState", this.mDeviceInfo.getApplicationState());

		// Device Orientation
		params.put("deviceOrientation", this.mDeviceInfo.getOrientation());

		// Timestamp
		params.put("timestamp", SnitchUtils.getTimeStamp());
		
		// Battery Level
		params.put("batteryLevel", this.mDeviceInfo.getBatteryLevel());
		
		// Battery State
		params.put("batteryState", this.mDeviceInfo.getBatteryState());
		
		// Sequence Number
		params.put("sequenceNumber", dataEvent.getId() + "");
		
		// Parent (always empty)
		params.put("parent", "");
		
		// Network Signal Strength
		params.put("networkSignalStrength","");

		// Network Type
		params.put("networkType", this.mDeviceInfo.getNetworkTypeUsed());

		// Cellular Network Technology
		params.put("cellularNetworkTechnology", this.mDeviceInfo.getMobileNetworkType());
		
		// CPU Usage
		params.put("cpuUsage", this.mDeviceInfo.getCpuUsage() + "");

		// Free Memory
		params.put("freeMemory", this.mDeviceInfo.getFreeMemory() + "");

		// Timezone
		params.put("timezone", this.mDeviceInfo.getTimezone());
		
		// Device unique ID
		params.put("deviceIdentifier", this.mDeviceInfo.getDeviceUniqueId()); 
		
		// Device Language
		params.put("language", this.mDeviceInfo.getLanguage()); 
		
		// App Version
		params.put("appVersion", this.mDeviceInfo.appVersion());
		
		// App Build
		params.put("appBuild", this.mDeviceInfo.appBuild());
		
		// Device Model
		params.put("deviceModel", this.mDeviceInfo.getDeviceModel());
		
		// Carrier name
		params.put("carrierName", this.mDeviceInfo.getCarrier());
		
		// Application name
		params.put("appName", this.mDeviceInfo.appName());
		
		// Mobile Network Code
		params.put("mobileNetworkCode", this.mDeviceInfo.mobileNetworkCode());
		
		// Mobile Country Code
		params.put("mobileCountryCode", this.mDeviceInfo.mobileCountryCode());

		return params;
	}

	/**
	 * Used for EVENT, MONEY and TIME events. A null status or origin is sent as the constant's
	 * name, UNDEFINED, not through description(). For value, a string value wins; otherwise the
	 * double goes through Double.toString, so 5 becomes 5.0.
	 */
	private Map<String, String> buildEventParams(Event dataEvent) {
		Map<String, String> params = new HashMap<String, String>();

		// Event status
		params.put("eventStatus", (dataEvent.getStatus() != null ? (dataEvent.getStatus().description()) : Event.EventStatus.UNDEFINED.name()));
		
		// Event origin
		params.put("eventOrigin", (dataEvent.getOrigin() != null ? (dataEvent.getOrigin().description()) : Event.EventOrigin.UNDEFINED.name()));
		// Event category
		params.put("category", dataEvent.getCategory());

		// Event action
		params.put("action", dataEvent.getAction());

		// Event label
		params.put("label", dataEvent.getLabel());

		// Event value
		params.put("value",
				dataEvent.getStringValue() != null ? dataEvent.getStringValue()
						: Double.toString(dataEvent.getValue()));

		// Event currency
		params.put("currency", dataEvent.getCurrency());

		// Event transaction ID
		params.put("transactionID", dataEvent.getTransactionID());

		// Event transaction method
		params.put("transactionMethod", dataEvent.getTransactionMethod());

		// Event transaction response
		params.put("transactionResponse", dataEvent.getTransactionResponse());

		return params;
	}

	/**
	 * Used only for VIEW events; it shares the label key with buildEventParams, but the two never
	 * run for the same event.
	 */
	private Map<String, String> buildViewParams(Event dataEvent) {
		Map<String, String> params = new HashMap<String, String>();

		// View path
		params.put("path", dataEvent.getPath());

		// View title
		params.put("label", dataEvent.getLabel());

		return params;
	}

	/**
	 * Returns at once; the map is built and the row inserted on the AsyncTask's background thread.
	 * A new task is made on each call because an AsyncTask can be executed only once.
	 */
	public void recordEvent(Event event) {
		SnitchRecordEventTask task = new SnitchRecordEventTask(this.mContext, this.mQueue, event);
		task.execute();
		SnitchUtils.logDebug(TAG, "putHit called");
	}

	/*
	 * AsyncTask to record a new event. It should NEVER block the caller's thread.
	 */
	public class SnitchRecordEventTask extends AsyncTask<Void, Void, Void> {

		private Context mContext;
		private SnitchDB mSnitchDB;
		private Event mDataEvent;

		public SnitchRecordEventTask(Context context, SnitchDB queue,
				Event event) { // Constructor
			this.mContext = context;
			this.mSnitchDB = queue;
			this.mDataEvent = event;
		}

		/**
		 * Event types other than EVENT, MONEY, TIME and VIEW get only the default params plus any
		 * custom and global ones.
		 */
		protected Void doInBackground(Void... arg) {
			// Record event: build params and enqueue to dispatch queue
			Map<String, String> params = Collections
					.synchronizedMap(new HashMap<String, String>());

			// build base (protocol) params
			params.putAll(buildDefaultParams(mDataEvent));

			// build type-specific params
			if ((mDataEvent.getType().equals(Event.EventType.EVENT))
					|| (mDataEvent.getType().equals(Event.EventType.MONEY))
					|| (mDataEvent.getType().equals(Event.EventType.TIME))) {
				// build event params
				params.putAll(buildEventParams(mDataEvent));
			} else if (mDataEvent.getType().equals(Event.EventType.VIEW)) {
				// build view params
				params.putAll(buildViewParams(mDataEvent));
			}

			// build custom params
			if (mDataEvent.getCustomParams() != null
					&& mDataEvent.getCustomParams().size() > 0) {
				params.putAll(mDataEvent.getCustomParams());
			}
			
			// build global (protocol/custom) params
			if (mDataEvent.getGlobalParams() != null
					&& mDataEvent.getGlobalParams().size() > 0) {
				params.putAll(mDataEvent.getGlobalParams());
			}

			String paramsStringToSend = buildParamsStringToSend(params);

			// enqueue the data string to the SnitchDB-queue
			if (mSnitchDB != null) {
				// offerDB inserts synchronously on this background thread, unlike SnitchDB.offer,
				// which starts a thread of its own; with a null queue the event is not stored.
				mSnitchDB.offerDB(paramsStringToSend);
			}

			return null;
		}
	}
	
	private void writeParamsFormData(String encoding, OutputStream output, String paramsToSend) throws IOException {
		try {
			output.write(paramsToSend.getBytes(encoding));
			output.flush();
		} finally {
			if (output != null) {
				output.close();
			}
		}
	}

	/**
	 * Joins every non-null, non-empty entry as key=value with & between entries, so {a=1, b=x y}
	 * gives a=1&b=x+y in some order. Order follows HashMap iteration and is not fixed. Keys use
	 * the one-argument URLEncoder.encode, which uses the platform default charset, while values
	 * are encoded as UTF-8.
	 */
	private String buildParamsStringToSend(Map<String, String> params) {
		StringBuilder builder = new StringBuilder();
		
		SnitchUtils.logDebug(TAG, params.toString());
		
		// Iterating a Collections.synchronizedMap requires holding its lock, which also keeps
		// other writers out during the loop.
		synchronized (params) {
			for (String key : params.keySet()) {
				String value = params.get(key);

				if ((value != null) && (!"".equals(value))) {

					if (builder.length() > 0) {
						builder.append("&");
					}
					try {
						builder.append(URLEncoder.encode(key))
								.append("=")
								.append(URLEncoder.encode(value, "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		// Unlike logDebug, this logs the full string whatever the debug flag is set to.
		Log.d("SNITCH-PARAMS", builder.toString());
		return builder.toString();
	}
}
