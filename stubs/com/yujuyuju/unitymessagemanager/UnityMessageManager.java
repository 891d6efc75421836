// Stand-in for the Unity bridge. It holds the Android listener; sendMsgToAndroid is how the Unity
// side delivers an event, and sendMsgToUnity hands a message to the engine, here a log line.
package com.yujuyuju.unitymessagemanager;

import android.util.Log;

public class UnityMessageManager {

    private static OnUnityEvent onUnityEvent;

    public static void setOnUnityEvent(OnUnityEvent listener) {
        onUnityEvent = listener;
    }

    /**
     * Called by the Unity side.
     */
    public static void sendMsgToAndroid(String eventName, String msg) {
        onUnityEvent.onEvent(eventName, msg);
    }

    public static void sendMsgToUnity(String eventName, String msg) {
        Log.i("Unity", eventName + ":" + msg);
    }
}
