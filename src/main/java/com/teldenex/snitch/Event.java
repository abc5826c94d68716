/*
 * Holds one tracked event as plain mutable fields: id and type are fixed by the constructor, and
 * every other field is set afterwards through its setter and read back through its getter. Each of
 * the three nested enums pairs a constant with the lowercase word that description() returns, so
 * that word is what gets sent rather than the constant's name. Snitch numbers each event and gives
 * it its own copy of the global parameters, so a later setGlobalParameter call leaves events that
 * were already built unchanged.
 */
package com.teldenex.snitch;

import java.util.Map;

/**
 * One tracked event, as Snitch builds it and SnitchDispatcher reads it. Fields a tracking call
 * does not fill stay null and are left out of the payload.
 */
public class Event {

	/**
	 * The kind of event, chosen by the tracking call in Snitch that built it; description() gives
	 * the lowercase form, for example MONEY gives "money".
	 */
	public enum EventType {
		EVENT("event"), MONEY("money"), TIME("time"), VIEW("view");

		private String mDescription;

		private EventType(String description) {
			this.mDescription = description;
		}

		public String description() {
			return mDescription;
		}
	}

	/**
	 * Whether the tracked operation worked. UNDEFINED has the word "undefined", the same word as
	 * EventOrigin.UNDEFINED, so the field it fills is the only thing that tells the two apart.
	 */
	public enum EventStatus {
		SUCCESS("success"), ERROR("error"), UNDEFINED("undefined");

		private String mDescription;

		private EventStatus(String description) {
			this.mDescription = description;
		}

		public String description() {
			return mDescription;
		}
	}

	/**
	 * Where the event started, the user interface or the server, again with a lowercase
	 * description.
	 */
	public enum EventOrigin {
		UI("ui"), SERVER("server"), UNDEFINED("undefined");

		private String mDescription;

		private EventOrigin(String description) {
			this.mDescription = description;
		}

		public String description() {
			return mDescription;
		}
	}

	/**
	 * Neither the id nor the type has a setter, so both keep the values the constructor gave them.
	 */
	private long mId;
	private EventType mType;
	private EventStatus mStatus;
	private EventOrigin mOrigin;
	private String mCategory;
	private String mAction;
	private String mLabel;
	/**
	 * This is a primitive, so it reads 0.0 rather than null on an event whose value was never set,
	 * such as a view built by trackView.
	 */
	private double mValue;
	private String mStringValue;
	private String mCurrency;
	private String mTransactionID;
	private String mTransactionMethod;
	private String mTransactionResponse;
	private String mPath;
	private Map<String, String> mCustomParams;
	/**
	 * Snitch sets this to a new HashMap copy for each event, so the map is never shared with
	 * Snitch or with another event.
	 */
	private Map<String, String> mGlobalParams;

	/**
	 * The id is the event's sequence number.
	 */
	public Event(long id, EventType type) {
		this.mId = id;
		this.mType = type;
	}

	public long getId() {
		return mId;
	}

	public EventType getType() {
		return mType;
	}

	public EventStatus getStatus() {
		return mStatus;
	}

	public void setStatus(EventStatus status) {
		this.mStatus = status;
	}

	public EventOrigin getOrigin() {
		return mOrigin;
	}

	public void setOrigin(EventOrigin origin) {
		this.mOrigin = origin;
	}

	public String getCategory() {
		return mCategory;
	}

	public void setCategory(String category) {
		this.mCategory = category;
	}

	public String getAction() {
		return mAction;
	}

	public void setAction(String action) {
		this.mAction = action;
	}

	public String getLabel() {
		return mLabel;
	}

	public void setLabel(String label) {
		this.mLabel = label;
	}

	public double getValue() {
		return mValue;
	}

	public void setValue(double value) {
		this.mValue = value;
	}

	/**
	 * No tracking call sets a string value, so this stays null and the numeric value is sent.
	 */
	public String getStringValue() {
		return mStringValue;
	}

	public String getCurrency() {
		return mCurrency;
	}

	public void setCurrency(String currency) {
		this.mCurrency = currency;
	}

	public String getTransactionID() {
		return mTransactionID;
	}

	public void setTransactionID(String transactionID) {
		this.mTransactionID = transactionID;
	}

	public String getTransactionMethod() {
		return mTransactionMethod;
	}

	public void setTransactionMethod(String transactionMethod) {
		this.mTransactionMethod = transactionMethod;
	}

	public String getTransactionResponse() {
		return mTransactionResponse;
	}

	public void setTransactionResponse(String transactionResponse) {
		this.mTransactionResponse = transactionResponse;
	}

	public String getPath() {
		return mPath;
	}

	public void setPath(String path) {
		this.mPath = path;
	}

	/**
	 * No tracking call takes custom parameters, so this stays null.
	 */
	public Map<String, String> getCustomParams() {
		return mCustomParams;
	}

	public Map<String, String> getGlobalParams() {
		return mGlobalParams;
	}

	public void setGlobalParams(Map<String, String> globalParams) {
		this.mGlobalParams = globalParams;
	}
}
