// Stand-in for the Unity bridge's listener type: receives the events that the Unity side sends.
package com.yujuyuju.unitymessagemanager;

public interface OnUnityEvent {
    void onEvent(String eventName, String msg);
}
