// Stand-in for MoPub rewarded videos: an ad network that fills every request. A load reports
// success on the main looper; a show plays through (started, completed, closed); a show with
// nothing loaded reports a playback error.
package com.mopub.mobileads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.mopub.common.MoPubReward;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class MoPubRewardedVideos {

    private static final String TAG = "MoPub";
    private static MoPubRewardedVideoListener rewardedVideoListener;
    private static final Set<String> loaded = new HashSet<>();

    public static void setRewardedVideoListener(MoPubRewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static void loadRewardedVideo(String adUnitId) {
        Log.i(TAG, "rewarded load " + adUnitId);
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded.add(adUnitId);
            Log.i(TAG, "rewarded loaded " + adUnitId);
            rewardedVideoListener.onRewardedVideoLoadSuccess(adUnitId);
        });
    }

    public static boolean hasRewardedVideo(String adUnitId) {
        return loaded.contains(adUnitId);
    }

    public static void showRewardedVideo(String adUnitId) {
        if (!loaded.remove(adUnitId)) {
            Log.i(TAG, "rewarded playback error " + adUnitId);
            rewardedVideoListener.onRewardedVideoPlaybackError(adUnitId, MoPubErrorCode.VIDEO_PLAYBACK_ERROR);
            return;
        }
        Log.i(TAG, "rewarded show " + adUnitId);
        rewardedVideoListener.onRewardedVideoStarted(adUnitId);
        rewardedVideoListener.onRewardedVideoCompleted(Collections.singleton(adUnitId), new MoPubReward());
        rewardedVideoListener.onRewardedVideoClosed(adUnitId);
    }
}
