// Stand-in for Google Play services' GooglePlayServicesRepairableException.
package com.google.android.gms.common;

/**
 * Thrown when Google Play services need an update. The stand-in AdvertisingIdClient never needs
 * them.
 */
public class GooglePlayServicesRepairableException extends Exception {
}
