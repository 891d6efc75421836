// Stand-in for the GameAnalytics SDK: logs each event, dimension and setting. Remote configs are
// empty until receiveRemoteConfigs, a test's call acting as the GameAnalytics server, supplies
// them and tells the registered listeners.
package com.gameanalytics.sdk;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class GameAnalytics {

    private static final String TAG = "GameAnalytics";
    private static final List<IRemoteConfigsListener> remoteConfigsListeners = new ArrayList<>();
    private static Map<String, String> remoteConfigs;

    public static void setEnabledInfoLog(boolean enabled) {
        Log.i(TAG, "setEnabledInfoLog " + enabled);
    }

    public static void setEnabledVerboseLog(boolean enabled) {
        Log.i(TAG, "setEnabledVerboseLog " + enabled);
    }

    public static void configureAutoDetectAppVersion(boolean enabled) {
        Log.i(TAG, "configureAutoDetectAppVersion " + enabled);
    }

    public static void configureAvailableCustomDimensions01(String... values) {
        Log.i(TAG, "configureAvailableCustomDimensions01 " + Arrays.toString(values));
    }

    public static void configureAvailableCustomDimensions03(String... values) {
        Log.i(TAG, "configureAvailableCustomDimensions03 " + Arrays.toString(values));
    }

    public static void addRemoteConfigsListener(IRemoteConfigsListener listener) {
        remoteConfigsListeners.add(listener);
    }

    /**
     * Ignores the secret key and starts no session, unlike GameAnalytics.
     */
    public static void initializeWithGameKey(Activity activity, String gameKey, String secretKey) {
        Log.i(TAG, "initializeWithGameKey " + gameKey);
    }

    /**
     * Logs any value; GameAnalytics drops a value not among those configured for dimension 01.
     */
    public static void setCustomDimension01(String value) {
        Log.i(TAG, "setCustomDimension01 " + value);
    }

    public static void setCustomDimension03(String value) {
        Log.i(TAG, "setCustomDimension03 " + value);
    }

    public static void addDesignEventWithEventId(String eventId) {
        Log.i(TAG, "addDesignEvent " + eventId);
    }

    public static void addProgressionEventWithProgressionStatus(GAProgressionStatus status, String progression) {
        Log.i(TAG, "addProgressionEvent " + status + " " + progression);
    }

    public static boolean isRemoteConfigsReady() {
        // Ready only after a test's receiveRemoteConfigs; GameAnalytics fills its configs from its
        // servers after initialization.
        return remoteConfigs != null;
    }

    public static String getRemoteConfigsValueAsString(String key, String defaultValue) {
        String value = isRemoteConfigsReady() ? remoteConfigs.get(key) : null;
        return value != null ? value : defaultValue;
    }

    /**
     * What the GameAnalytics server sends; only a test's call supplies it.
     */
    public static void receiveRemoteConfigs(Map<String, String> configs) {
        Log.i(TAG, "remote configs " + configs);
        remoteConfigs = configs;
        for (IRemoteConfigsListener listener : remoteConfigsListeners) {
            listener.onRemoteConfigsUpdated();
        }
    }
}
