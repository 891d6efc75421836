// Stand-in for Firebase Analytics: logs each event with its parameters.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {

    private static final String TAG = "Firebase";
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            Log.i(TAG, "getInstance " + context.getPackageName());
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        // Only logs; Firebase stores the event and uploads it in batches.
        Log.i(TAG, "logEvent " + name + " " + params);
    }
}
