/*
 * Wraps one private SharedPreferences file that holds a phone line number and a document number
 * and type as strings. Writes commit synchronously and report success; reads return null when a
 * key is absent.
 */
package com.callarix.tma.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesManager {

	private static final String PREFERENCES_KEY = "__KEY_TMA_PREFS__";
	private static final String KEY_PHONE = "__PHONE__";
	private static final String KEY_DOC_NUMBER = "__DOC_NUMBER__";
	private static final String KEY_DOC_TYPE = "__DOC_TYPE__";
	private SharedPreferences mSharedPreferences;
	private Context mContext;

	public PreferencesManager(Context context) {
		this.mContext = context;
		this.mSharedPreferences = mContext .getSharedPreferences( PREFERENCES_KEY, Context.MODE_PRIVATE);
	}

	public boolean savePhoneLineNumber(String phoneLineNumber) {
		return saveToPrefs(KEY_PHONE, phoneLineNumber);
	}

	public boolean saveDocumentNumber(String documentNumber) {
		return saveToPrefs(KEY_DOC_NUMBER, documentNumber);
	}

	public boolean saveDocumentType(String documentType) {
		return saveToPrefs(KEY_DOC_TYPE, documentType);
	}

	public String getPhoneLineNumber() {
		return getStringFromPrefs(KEY_PHONE);
	}

	public String getDocumentNumber() {
		return getStringFromPrefs(KEY_DOC_NUMBER);
	}

	public String getDocumentType() {
		return getStringFromPrefs(KEY_DOC_TYPE);
	}

	/**
	 * Removes only the document number and type, each in its own commit, and leaves the phone
	 * number; clearSavedData instead wipes every key in this file.
	 */
	public void clearDocInfo() {
		mSharedPreferences.edit().remove(KEY_DOC_NUMBER).commit();
		mSharedPreferences.edit().remove(KEY_DOC_TYPE).commit();
	}

	public boolean clearSavedData() {
		return mSharedPreferences.edit().clear().commit();
	}

	// Private Helpers
	private boolean saveToPrefs(String key, String value) {
		boolean editSucceded = false;
		// A null value fails instanceof, so nothing is written and false is returned; use
		// clearDocInfo or clearSavedData to remove a key.
		if (value instanceof String) {
			editSucceded = mSharedPreferences.edit().putString(key, value)
					.commit();
		}
		return editSucceded;
	}

	private String getStringFromPrefs(String key) {
		return mSharedPreferences.getString(key, null);
	}

}
