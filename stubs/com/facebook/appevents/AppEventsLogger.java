// Stand-in for Facebook's app events logger: logs each event with its parameters.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class AppEventsLogger {

    private static final String TAG = "Facebook";

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        Log.i(TAG, "newLogger " + context.getPackageName());
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        // Only logs; Facebook's logger queues the event for sending to its servers.
        Log.i(TAG, "logEvent " + eventName);
    }

    public void logEvent(String eventName, Bundle parameters) {
        Log.i(TAG, "logEvent " + eventName + " " + parameters);
    }
}
