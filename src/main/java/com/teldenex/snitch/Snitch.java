package com.teldenex.snitch;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Entry point of the library. Each tracking call builds an Event, hands it to SnitchDispatcher,
 * which queues it in SnitchDB, and starts SnitchService, which sends the queue to the collector.
 */
public class Snitch {

	public static final String TAG = Snitch.class.getSimpleName();

//	Extras read by SnitchService
	public static final String KEY_DISPATCH_INTERVAL = "dispatch_interval";
	public static final String KEY_DISPATCH_DELAY = "dispatch_delay";

//	Time between two dispatches
	public static final long DISPATCH_INTERVAL = 10 * 1000;

//	Time before the first dispatch, so the event being recorded is queued by then
	public static final long DISPATCH_DELAY = 2 * 1000;

	private static Snitch mSnitchSharedInstance;

	private Context mContext;
	private SnitchDispatcher mDispatcher;
	private Map<String, String> mGlobalParams = new HashMap<String, String>();
	private long mSequenceNumber = 0;

	/**
	 * Creates the shared instance and starts the service, which sends what is left in the queue.
	 */
	public static Snitch start(Context context) {
		mSnitchSharedInstance = new Snitch(context);
		mSnitchSharedInstance.startDispatchService();
		return mSnitchSharedInstance;
	}

	/**
	 * Returns null until start is called.
	 */
	public static Snitch getInstance() {
		return mSnitchSharedInstance;
	}

	//private constructor, use start()
	private Snitch(Context context) {
		this.mContext = context;
		// No profile id is given anywhere, so none is sent: null values are left out of the payload.
		this.mDispatcher = new SnitchDispatcher(context, SnitchDB.getInstance(context), null);
	}

	public void setLogVerbose(boolean verbose) {
		SnitchUtils.setIsDebuggableFlag(verbose);
	}

	/**
	 * Sent with every later event, where it replaces a field of the same name.
	 */
	public synchronized void setGlobalParameter(String key, String value) {
		mGlobalParams.put(key, value);
	}

	public void trackEvent(String category, String action, String label, double value,
			Event.EventStatus status, Event.EventOrigin origin) {
		dispatch(newEvent(Event.EventType.EVENT, category, action, label, value, status, origin));
	}

	public void trackTimeEvent(String category, String action, String label, double value,
			Event.EventStatus status, Event.EventOrigin origin) {
		dispatch(newEvent(Event.EventType.TIME, category, action, label, value, status, origin));
	}

	public void trackMoneyEvent(String category, String action, String label, double value,
			String currency, String transactionID, String transactionMethod,
			String transactionResponse, Event.EventStatus status, Event.EventOrigin origin) {
		Event event = newEvent(Event.EventType.MONEY, category, action, label, value, status, origin);
		event.setCurrency(currency);
		event.setTransactionID(transactionID);
		event.setTransactionMethod(transactionMethod);
		event.setTransactionResponse(transactionResponse);
		dispatch(event);
	}

	/**
	 * The view name is sent both as the path and as the title.
	 */
	public void trackView(String view) {
		Event event = newEvent(Event.EventType.VIEW);
		event.setPath(view);
		event.setLabel(view);
		dispatch(event);
	}

	/**
	 * Numbers the events 1, 2, 3... in this process and gives each a copy of the global parameters.
	 */
	private synchronized Event newEvent(Event.EventType type) {
		Event event = new Event(++mSequenceNumber, type);
		event.setGlobalParams(new HashMap<String, String>(mGlobalParams));
		return event;
	}

	private Event newEvent(Event.EventType type, String category, String action, String label, double value,
			Event.EventStatus status, Event.EventOrigin origin) {
		Event event = newEvent(type);
		event.setCategory(category);
		event.setAction(action);
		event.setLabel(label);
		event.setValue(value);
		event.setStatus(status);
		event.setOrigin(origin);
		return event;
	}

	/**
	 * The service stops itself once the queue is empty, so it is started again for every event.
	 */
	private void dispatch(Event event) {
		mDispatcher.recordEvent(event);
		startDispatchService();
	}

	private void startDispatchService() {
		Intent intent = new Intent(mContext, SnitchService.class);
		intent.putExtra(KEY_DISPATCH_INTERVAL, DISPATCH_INTERVAL);
		intent.putExtra(KEY_DISPATCH_DELAY, DISPATCH_DELAY);
		mContext.startService(intent);
		SnitchUtils.logDebug(TAG, "SnitchService started");
	}
}
