// Stand-in for Google Play services' AdvertisingIdClient (advertising ID lookup).
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

/**
 * Gives the app an advertising ID of its own: a random UUID made on the first call and kept in
 * the app's preferences. Ad tracking is not limited.
 */
public class AdvertisingIdClient {

	private static final String PREFERENCES_KEY = "com.google.android.gms.ads.identifier";
	private static final String KEY_ADVERTISING_ID = "advertisingId";

	public static class Info {

		private String mId;
		private boolean mLimitAdTrackingEnabled;

		public Info(String id, boolean limitAdTrackingEnabled) {
			this.mId = id;
			this.mLimitAdTrackingEnabled = limitAdTrackingEnabled;
		}

		public String getId() {
			return mId;
		}

		public boolean isLimitAdTrackingEnabled() {
			return mLimitAdTrackingEnabled;
		}
	}

	public static synchronized Info getAdvertisingIdInfo(Context context) throws IOException,
			GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
		String id = prefs.getString(KEY_ADVERTISING_ID, null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString(KEY_ADVERTISING_ID, id).commit();
		}
		return new Info(id, false);
	}
}
