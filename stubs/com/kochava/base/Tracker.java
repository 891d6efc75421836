// Stand-in for the Kochava tracker: the attribution is empty until receiveAttribution, a test's
// call acting as the Kochava server, supplies it.
package com.kochava.base;

import android.util.Log;

public class Tracker {

    private static String attribution = "";

    public static String getAttribution() {
        Log.i("Kochava", "getAttribution " + attribution);
        return attribution;
    }

    /**
     * What the Kochava server sends; only a test's call supplies it.
     */
    public static void receiveAttribution(String json) {
        attribution = json;
    }
}
