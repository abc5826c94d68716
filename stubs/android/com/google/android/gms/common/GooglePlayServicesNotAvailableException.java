// Stand-in for Google Play services' GooglePlayServicesNotAvailableException.
package com.google.android.gms.common;

/**
 * Thrown when Google Play services are missing. The stand-in AdvertisingIdClient never needs them.
 */
public class GooglePlayServicesNotAvailableException extends Exception {
}
