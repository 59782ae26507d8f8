// Stand-in for Google Play services' LocationRequest (not served here): how often updates are wanted.
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    long mInterval;

    public LocationRequest setInterval(long millis) {
        mInterval = millis;
        return this;
    }

    // The stand-in asks every enabled provider at the interval, so these two change nothing.
    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }
}
