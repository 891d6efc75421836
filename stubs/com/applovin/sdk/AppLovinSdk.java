// Stand-in for the AppLovin SDK: an ad network that is always ready; it logs its start.
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public class AppLovinSdk {

    public static void initializeSdk(Context context) {
        Log.i("AppLovin", "initializeSdk " + context.getPackageName());
    }
}
