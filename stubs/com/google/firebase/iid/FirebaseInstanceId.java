// Stand-in for Firebase Instance ID (not served here): no push registration, so the token is null.
package com.google.firebase.iid;

public class FirebaseInstanceId {

    private static FirebaseInstanceId sInstance = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return sInstance;
    }

    public String getToken() {
        // Always null here; Firebase returns the token once one has been issued.
        return null;
    }
}
