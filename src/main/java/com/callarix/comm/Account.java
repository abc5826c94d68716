/*
 * Wraps a parsed server response and exposes its account, phone and session values as strings or
 * an AccountInfo. Each getter reads one key from the inherited response and swallows any failure,
 * logging to standard error and returning a fallback value instead of throwing. The class is also
 * Parcelable: writing and reading are both handled by the superclass, so an Account passed between
 * Android components keeps the same response.
 */
package com.callarix.comm;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;

public class Account extends ResponseParser implements Parcelable {
	private String TAG = "Account";

	public final static String ACCOUNT_CONTROL = "Control";
	public final static String ACCOUNT_FULL = "Full";
	public final static String ACCOUNT_PREPAID = "Prepaid";
	public final static String ACCOUNT_UNKNOWN = "Unknown";	
	
	public final static String ACCOUNT_TYPE_CONTROL = "A";
	public final static String ACCOUNT_TYPE_FULL = "C";
	public final static String ACCOUNT_TYPE_PREPAID = "P";
	
	
	/**
	 * Matches the letter case-insensitively, so "c" and "C" both give "Full"; any other letter
	 * gives "Unknown", and a null letter throws at toLowerCase.
	 */
	public static String accountTypeFromLetter(String letter) {
		
		String ret = "Unknown";
		
		letter = letter.toLowerCase();
			
		if (letter.equals(ACCOUNT_TYPE_CONTROL.toLowerCase())) {
			ret = ACCOUNT_CONTROL;		
		} else if (letter.equals(ACCOUNT_TYPE_FULL.toLowerCase())) {
			ret = ACCOUNT_FULL;
		} else if (letter.equals(ACCOUNT_TYPE_PREPAID.toLowerCase())) {
			ret = ACCOUNT_PREPAID;
		} 
					
		return ret;
	}	
	
	private final static String CHANGE_PHONE = "changePhone";
	private static final String ACCOUNT = "account";
	private static final String CURRENT_PHONE = "currentPhone";
	private static final String SESSION_AGE = "sessionAge";

	
	public Account(ArrayList<String> response) {
		super(response);
	}



	/**
	 * Default no argument constructor
	 */
	public Account() {
		// Starts from an empty response list, so the getters depend on how the superclass handles
		// having no data.
		super(new ArrayList<String>(0));
	}

	public String pnt()  {
		// Delegates to getAccount, so a malformed response yields whatever an AccountInfo built
		// from an empty string reports.
		return getAccount().getPhoneNumberType();
	}
	
	public AccountInfo getAccount() {
		AccountInfo ret;
		try {
			// Any exception here falls back to an AccountInfo built from an empty string, so
			// callers never get null.
			ret = new AccountInfo(this.response.get(ACCOUNT).toString());
		} catch (Exception e) {
			System.err.println("Account.getAccount(): JSON Response not properly formatted " +response);
			ret = new AccountInfo("");
		}
		
		return ret;
	}
	
	public String getChangePhone() {
		String ret;
		try {
			// On failure this returns a fixed error text rather than null, so callers can only
			// detect failure by comparing values.
			ret = this.response.get(CHANGE_PHONE).toString();
		} catch (Exception e) {
			System.err.println("Account.getChangePhone(): JSON Response not properly formatted " +response);
			ret = "Account.getChangePhone() error";
		}
		
		return ret;
	}
	
	public String getCurrentPhone() {
		String ret;
		try {
			ret = this.response.get(CURRENT_PHONE).toString();
		} catch (Exception e) {
			System.err.println("Account.getCurrentPhone(): JSON Response not properly formatted " +response);
			ret = "Account.getCurrentPhone() error";
		}
		
		return ret;
	}
	
	public String getSessionAge() {
		String ret;
		try {
			ret = this.response.get(SESSION_AGE).toString();
		} catch (Exception e) {
			System.err.println("Logout.getAccount(): JSON Response not properly formatted " +response);
			ret = "Logout.getAccount() error";
		}
		
		return ret;
	}		
	
	
	
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The private Parcel constructor must read back this same superclass layout through
		// super(in, 0).
		super.writeToParcel(dest, flags);
		
	}
	
	   /**
	    * Android needs this static creator to rebuild Account objects from a Parcel.
	    */
	   public static final Parcelable.Creator<Account> CREATOR = new Parcelable.Creator<Account>() {
        public Account createFromParcel(Parcel in) {
            return new Account(in);
        }

        public Account[] newArray(int size) {
            return new Account[size];
        }
    };

    
	private Account(Parcel in) {
		super(in, 0);
		
		Log.v(TAG,"Init account");
		
	}	
}
