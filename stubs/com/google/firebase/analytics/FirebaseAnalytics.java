// Stand-in for Firebase Analytics (not served here): an instance that records nothing.
package com.google.firebase.analytics;

import android.content.Context;

public class FirebaseAnalytics {

    private static FirebaseAnalytics sInstance = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) {
        return sInstance;
    }
}
