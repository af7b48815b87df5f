// Stand-in for Firebase Analytics: events go to android.util.Log (tag "FirebaseAnalytics") instead
// of an analytics server.
package com.google.firebase.analytics;

import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance() {
        return INSTANCE;
    }

    public void logEvent(String name, Bundle params) {
        Log.i(TAG, params == null ? "Event " + name : "Event " + name + " " + params);
    }
}
