/*
 * Holds login, session and font settings. Usernames, a remember-login flag, the current phone line
 * and a session timestamp are kept in the shared preferences file PREFS, and each setter commits
 * synchronously. The re-login password sits in a static field shared by every instance. Font
 * getters load each typeface on first use and cache it per instance, and the hasBeen methods
 * compare the seconds since saveTimestamp against fixed thresholds.
 */
package com.callarix.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.widget.TextView;

import java.util.Calendar;

public class MPrefs {

	public static final boolean DEBUG = false;


	public static final String PREFS = "my_preferences";
	public static final String USERNAME = "username";
	public static final String PASSWORD = "password";
	public static final String REMEMBER_LOGIN = "remember_login";
	public static final String TIMESTAMP = "timestamp";
	public static final String RELOGIN_USERNAME = "relogin_username";
	public static final String RELOGIN_PASSWORD = "relogin_password";
	public static final String TEMP_PASSWORD = "temp_password";
	public static final String CURRENT_PHONE = "current_phone";
	
	/**
	 * All durations are in seconds to match unixTimestamp; SESSION_TIMEOUT_SECONDS and
	 * MINUTES_FIVE are both 300.
	 */
	public static final long SESSION_TIMEOUT_SECONDS = 5*60;
	public static final long MINUTES_THREE = 3*60;
	public static final long MINUTES_FIVE = 5*60;
	public static final long MINUTES_TEN = 10*60;
	public static final long MINUTES_FIFTEEN = 15*60;


	private Typeface fontNormal = null;
	private Typeface fontBold = null;

	private Context mContext = null;

	// the re-login password lives only in memory, with the session; it is never stored
	private static String reLoginPassword = null;


	public MPrefs(Context context) {
		mContext = context;
	}

	// Generic Getters
	public Typeface getFontNormal() {
		// Loaded through Typefaces.get only on the first call, then reused by this instance.
		if (fontNormal == null) {
			fontNormal = Typefaces.get(mContext, "MovistarHeadline-Regular");
		}
		return fontNormal;
	}

	public Typeface getFontBold() {
		if (fontBold == null) {
			fontBold = Typefaces.get(mContext, "MovistarHeadline-Bold");
		}
		return fontBold;
	}

	public TextView setFont(TextView tv) {
		return setFont(tv, false);
	}

	/**
	 * Returns the same TextView so that calls can be chained.
	 */
	public TextView setFont(TextView tv, boolean bold) {
		if (bold == true) {
			tv.setTypeface(getFontBold());
		} else {
			tv.setTypeface(getFontNormal());
		}
		return tv;
	}


	// Generic Setters
	public void setUsernameAndPass(String username, String password, boolean override) {
		// set first to ReLogin fields
		setReLoginUsername(username);
		// The re-login password goes only to memory, while the re-login username is stored on
		// every call whatever the remember flag says.
		setReLoginPassword(password);

		// autologin fields only when login is remembered
		if (getRememberLogin()) {
			setUsername(username);
			setPassword(password);
		}

		// force set 
		if (override) {
			// With override the password is stored even when login is not remembered, but the
			// username is not, so the stored pair may come from different calls.
			setPassword(password);
		}
	}
	public void setUsernameAndPass(String username, String password) {
		setUsernameAndPass(username, password, false);
	}

	// Autologin Getters
	public String getUsername() {
		// Mode 0 is Context.MODE_PRIVATE; every accessor reopens the same PREFS file by name.
		SharedPreferences settings = mContext.getSharedPreferences(PREFS, 0);
		String username = settings.getString(USERNAME, null);
		return username;
	}

	public void setUsername(String username) {
		SharedPreferences settings = mContext.getSharedPreferences(PREFS, 0);
		SharedPreferences.Editor editor = settings.edit();

		editor.putString(USERNAME, username);
		editor.commit();
	}

	public String getPassword() {
		SharedPreferences settings = mContext.getSharedPreferences(PREFS, 0);
		String password = settings.getString(PASSWORD, null);
		return password;
	}

	public void setPassword(String password) {
		SharedPreferences settings = mContext.getSharedPreferences(PREFS, 0);
		SharedPreferences.Editor editor = settings.edit();

		editor.putString(PASSWORD, password);
		editor.commit();
	}

	// Relogin Getters
	public String getReLoginUsername() {
		SharedPreferences settings = mContext.getSharedPreferences(PREFS, 0);
		String username = settings.getString(RELOGIN_USERNAME, null);
		return username;
	}

	public void setReLoginUsername(String username) {
		SharedPreferences settings = mContext.getSharedPreferences(PREFS, 0);
		SharedPreferences.Editor editor = settings.edit();

		editor.putString(RELOGIN_USERNAME, username);
		editor.commit();
	}

	public String getReLoginPassword() {
		return reLoginPassword;
	}

	/**
	 * Keeps the password only in the static field and removes any RELOGIN_PASSWORD entry from the
	 * file, so the value lasts only as long as the process.
	 */
	public void setReLoginPassword(String password) {
		reLoginPassword = password;
		SharedPreferences settings = mContext.getSharedPreferences(PREFS, 0);
		SharedPreferences.Editor editor = settings.edit();

		editor.remove(RELOGIN_PASSWORD);
		editor.commit();
	}

	public boolean getRememberLogin() {
		SharedPreferences settings = mContext.getSharedPreferences(PREFS, 0);
		// Defaults to false, so until setRememberLogin(true) is called, setUsernameAndPass writes
		// no autologin fields.
		boolean rememberLogin = settings.getBoolean(REMEMBER_LOGIN, false);
		return rememberLogin;
	}

	public void setRememberLogin(boolean rememberLogin) {
		System.err.println("MPrefs.setRememberLogin(): " + rememberLogin);

		SharedPreferences settings = mContext.getSharedPreferences(PREFS, 0);
		SharedPreferences.Editor editor = settings.edit();

		editor.putBoolean(REMEMBER_LOGIN, rememberLogin);
		editor.commit();
	}

	public String getCurrentPhone() {
		SharedPreferences settings = mContext.getSharedPreferences(PREFS, 0);
		String phone = settings.getString(CURRENT_PHONE, null);
		return phone;
	}

	public void setCurrentPhone(String line) {
		SharedPreferences settings = mContext.getSharedPreferences(PREFS, 0);
		SharedPreferences.Editor editor = settings.edit();

		editor.putString(CURRENT_PHONE, line);
		editor.commit();
	}
	

	// Misc Methods
	public long getTimestampDelta() {
		SharedPreferences settings = mContext.getSharedPreferences(PREFS, 0);
		// With no saved timestamp the default of 0 makes the delta the full number of seconds
		// since the epoch, so every hasBeen check is true before the first saveTimestamp.
		long previousTimestamp = settings.getLong(TIMESTAMP, 0);
		
		long retVal = unixTimestamp() - previousTimestamp;

		System.err.println("getTimestampDelta(): " + Long.toString(retVal));

		return retVal;
	}

	public void saveTimestamp() {

		SharedPreferences settings = mContext.getSharedPreferences(PREFS, 0);
		SharedPreferences.Editor editor = settings.edit();

		editor.putLong(TIMESTAMP, unixTimestamp());
		editor.commit();
	}

	/**
	 * The comparison is strict: a timestamp saved at 1000 with the clock now at 1180 gives 180,
	 * which is not past three minutes, while 1181 is. The five, ten and fifteen minute checks
	 * compare the same way.
	 */
	public boolean hasBeenThree() {
		long delta = getTimestampDelta();
		return (delta > MPrefs.MINUTES_THREE);		
	}
	public boolean hasBeenFive() {
		long delta = getTimestampDelta();
		return (delta > SESSION_TIMEOUT_SECONDS);		
	}
	public boolean hasBeenTen() {
		long delta = getTimestampDelta();
		return (delta > MPrefs.MINUTES_TEN);		
	}
	public boolean hasBeenFifteen() {
		long delta = getTimestampDelta();
		return (delta > MPrefs.MINUTES_FIFTEEN);		
	}
	
	public static long unixTimestamp() {
		// Dividing milliseconds by 1000 truncates to whole seconds, so 12999 ms becomes 12.
		return Calendar.getInstance().getTimeInMillis()/1000; 
	}


}
