// Stand-in for the MoPub SDK's entry: starting it succeeds on the main looper.
package com.mopub.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class MoPub {

    public static void initializeSdk(Context context, SdkConfiguration configuration,
                                     SdkInitializationListener listener) {
        Log.i("MoPub", "initializeSdk " + configuration.adUnitId);
        new Handler(Looper.getMainLooper()).post(listener::onInitializationFinished);
    }
}
