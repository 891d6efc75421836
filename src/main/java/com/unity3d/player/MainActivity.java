package com.unity3d.player;

import android.content.Intent;
import android.os.Bundle;

/**
 * The game's activity: starts analytics, ads, billing and the Unity bridge, and hands purchase
 * results to IAPManager.
 */
public class MainActivity extends UnityPlayerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Analytics.instance.init(this);
        AdsManager.instance.init(this);
        IAPManager.instance.init(this, "YOUR_GOOGLE_PLAY_PUBLIC_KEY");
        UnityMessageManagerHelper.instance.init(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        IAPManager.instance.onActivityResult(requestCode, resultCode, data);
    }
}
