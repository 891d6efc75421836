// Stand-in for the MoPub interstitial: an ad network that fills every request. A load reports
// success on the main looper; a show of a loaded ad is shown, then dismissed.
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * In this stub every load succeeds, and show fires shown then dismissed at once and returns
 * nothing, unlike MoPub, where loads can fail, the user dismisses the ad and show returns a
 * boolean.
 */
public class MoPubInterstitial {

    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    private static final String TAG = "MoPub";
    private final String adUnitId;
    private InterstitialAdListener interstitialAdListener;
    private boolean ready;

    public MoPubInterstitial(Activity activity, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        interstitialAdListener = listener;
    }

    public void load() {
        Log.i(TAG, "interstitial load " + adUnitId);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (interstitialAdListener != null) {
                ready = true;
                Log.i(TAG, "interstitial loaded " + adUnitId);
                interstitialAdListener.onInterstitialLoaded(this);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        if (!ready) {
            Log.i(TAG, "interstitial not ready " + adUnitId);
            return;
        }
        ready = false;
        Log.i(TAG, "interstitial show " + adUnitId);
        interstitialAdListener.onInterstitialShown(this);
        interstitialAdListener.onInterstitialDismissed(this);
    }

    public void destroy() {
        Log.i(TAG, "interstitial destroy " + adUnitId);
        ready = false;
        interstitialAdListener = null;
    }
}
