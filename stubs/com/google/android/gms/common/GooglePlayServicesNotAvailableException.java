// Stand-in for Google Play services' GooglePlayServicesNotAvailableException (not served here): never thrown here.
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
