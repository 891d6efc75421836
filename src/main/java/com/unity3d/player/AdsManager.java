/*
 * Singleton that loads and shows MoPub banner, interstitial and rewarded video ads over the Unity
 * activity. init must run first: it stores the activity, creates the handler on the calling thread
 * and starts the MoPub and AppLovin SDKs, after which initBAD, initIAD and initRAD build and load
 * each format. Each format rebuilds itself through a handler post, 8000 ms after a load failure
 * and, for interstitial and rewarded, right after the ad closes. Load events call
 * UnityMessageManagerHelper.HandleAdsStatus so the game can poll the isXReady methods, and clicks
 * are counted through Analytics.
 */
package com.unity3d.player;

import android.app.Activity;
import android.graphics.Point;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.applovin.sdk.AppLovinSdk;
import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.mopub.mobileads.MoPubView;

import java.util.Set;

public class AdsManager {

    public final static String TAG = "AdsManager";
    /**
     * Created eagerly, so the instance exists before init, but every other method needs init to
     * have run.
     */
    public static AdsManager instance = new AdsManager();

    private Activity activityRef;
    /**
     * Built with no looper argument, so it runs posted work on the looper of the thread that
     * called init; every show, visibility change and reload goes through it.
     */
    private Handler MainThreadHandler;

    /**
     * Replaced with a new object on each reload; the previous one is destroyed first in
     * loadInterstitialAdDelay.
     */
    private MoPubInterstitial IAD;
    private MoPubView BAD;
    private ViewGroup BADContainer;
    /**
     * Set true on load and false on failure; createBADAndLoad does not reset it, so it keeps its
     * last value while a new banner loads.
     */
    private boolean isBannerReady;

    /**
     * Cleared by showRAD, set by onRewardedVideoCompleted and read when the video closes to choose
     * the result sent to the game.
     */
    private boolean didRewardedVideoCompleted;

    public void init(Activity activityRef) {

        Log.i(TAG,"init");

        this.activityRef = activityRef;

        MainThreadHandler = new Handler();

        // The builder is given the same ad unit id string that createBADAndLoad uses for the
        // banner.
        SdkConfiguration.Builder builder = new SdkConfiguration.Builder("YOUR_BANNER_AD_UNIT_ID");

        // Initialization completes asynchronously and its callback only logs, so nothing here
        // waits for it before ads are requested.
        MoPub.initializeSdk(this.activityRef, builder.build(), new SdkInitializationListener() {
            @Override
            public void onInitializationFinished() {
                Log.i(TAG,"init finish.");
            }
        });

        AppLovinSdk.initializeSdk(this.activityRef);
    }

    /**
     * The container must exist first, because createBADAndLoad hides it, clears it and adds the
     * new banner to it.
     */
    public void initBAD() {
        Log.i(TAG,"initBAD");
        initBannerViewContainer();
        createBADAndLoad();
    }

    private void createBADAndLoad() {

        // Each rebuild hides the container and drops the old banner view; it stays hidden until
        // setBADVisiable(true) is called.
        BADContainer.setVisibility(View.INVISIBLE);
        BADContainer.removeAllViews();

        BAD = new MoPubView(this.activityRef);
        BAD.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        // MATCH_VIEW sizes the ad to its parent, which initBannerViewContainer sized to the screen
        // width.
        BAD.setAdSize(MoPubView.MoPubAdSize.MATCH_VIEW);
        BAD.setBannerAdListener(new MoPubView.BannerAdListener() {
            @Override
            public void onBannerLoaded(@NonNull MoPubView banner) {
                Log.i(TAG,"BAD onBannerLoaded");
                isBannerReady = true;
                UnityMessageManagerHelper.instance.HandleAdsStatus();
            }

            @Override
            public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
                Log.i(TAG,"BAD onBannerFailed " + errorCode.toString());
                isBannerReady = false;
                // After 8000 ms the old banner is destroyed and a fresh one is built and loaded,
                // so failures retry indefinitely.
                loadBannerDelay(8000);
            }

            @Override
            public void onBannerClicked(MoPubView banner) {
                Log.i(TAG,"BAD onBannerClicked");
                Analytics.instance.StatisticsAdsClick();
            }

            @Override
            public void onBannerExpanded(MoPubView banner) {
                Log.i(TAG,"BAD onBannerExpanded");
            }

            @Override
            public void onBannerCollapsed(MoPubView banner) {
                Log.i(TAG,"BAD onBannerCollapsed");
            }
        });
        BAD.loadAd();
        // The view is attached after loadAd is requested; the container is still invisible at this
        // point.
        BADContainer.addView(BAD);
    }

    public boolean isBADReady() {
        return isBannerReady;
    }

    /**
     * Both branches post to the handler, so the visibility change runs on the handler's thread
     * whichever thread calls this.
     */
    public void setBADVisiable(boolean b) {
        if(b){
            MainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    BADContainer.setVisibility(View.VISIBLE);
                }
            });
        }
        else{
            MainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    BADContainer.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    private void loadBannerDelay(long time){
        MainThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG,"loadBannerDelay");
                // The old banner is released before createBADAndLoad replaces the field with a new
                // one.
                if(BAD!=null){ BAD.destroy(); }
                createBADAndLoad();
            }
        },time);
    }

    private void initBannerViewContainer() {

        // The container is added to the window's root view, above the existing content.
        ViewGroup contentView = (ViewGroup) this.activityRef.getWindow().getDecorView().getRootView();

        Display display = this.activityRef.getWindowManager().getDefaultDisplay();
        Point displaySize = new Point();
        display.getSize(displaySize);
        int screenWidth = displaySize.x;

        BADContainer = new FrameLayout(this.activityRef);

        // Full screen width, height scaled to the 320x50 banner aspect ratio
        FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(screenWidth,(int) (screenWidth * 1.0f / 320.0f * 50.0f));
        adParams.gravity = Gravity.BOTTOM;
        contentView.addView(BADContainer, adParams);
    }

    public void initIAD() {
        Log.i(TAG,"initIAD");
        createIADAndLoad();
    }

    private void createIADAndLoad() {

        // A new interstitial is created on every call, including each reload triggered by failure
        // or dismissal.
        IAD = new MoPubInterstitial(this.activityRef, "YOUR_INTERSTITIAL_AD_UNIT_ID");
        IAD.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
            @Override
            public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                Log.i(TAG,"IAD onInterstitialLoaded");
                UnityMessageManagerHelper.instance.HandleAdsStatus();
            }

            @Override
            public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                Log.i(TAG,"IAD onInterstitialFailed " + errorCode.toString());
                loadInterstitialAdDelay(8000);
            }

            @Override
            public void onInterstitialShown(MoPubInterstitial interstitial) {
                Log.i(TAG,"IAD onInterstitialShown");
            }

            @Override
            public void onInterstitialClicked(MoPubInterstitial interstitial) {
                Log.i(TAG,"IAD onInterstitialClicked");
                Analytics.instance.StatisticsAdsClick();
            }

            @Override
            public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                Log.i(TAG,"IAD onInterstitialDismissed");
                // A dismissed interstitial cannot be shown again, so a new one is built right away
                // through a zero-delay post.
                loadInterstitialAdDelay(0);
            }
        });
        IAD.load();
        // Runs right after load is requested, before any load callback, so the game is told once
        // now and again in onInterstitialLoaded.
        UnityMessageManagerHelper.instance.HandleAdsStatus();
    }

    public boolean isIADReady() {
        // The null check keeps this returning false when initIAD has not run yet.
        return IAD!=null && IAD.isReady();
    }

    public void showIAD() {
        MainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                // Runs on the handler's thread, not the caller's.
                IAD.show();
            }
        });
    }

    private void loadInterstitialAdDelay(long timer) {
        MainThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG,"loadInterstitialAdDelay");
                if(IAD!=null){ IAD.destroy(); }
                createIADAndLoad();
            }
        }, timer);

    }

    public void initRAD() {
        Log.i(TAG,"initRAD");
        createRADAndLoad();
    }

    private void createRADAndLoad() {

        // MoPubRewardedVideos holds a single static listener, so each reload replaces the previous
        // one with this new one.
        MoPubRewardedVideos.setRewardedVideoListener(new MoPubRewardedVideoListener() {

            @Override
            public void onRewardedVideoLoadSuccess(@NonNull String adUnitId) {
                Log.i(TAG,"RAD onRewardedVideoLoadSuccess");
                UnityMessageManagerHelper.instance.HandleAdsStatus();
            }

            @Override
            public void onRewardedVideoLoadFailure(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {
                Log.i(TAG,"RAD onRewardedVideoLoadFailure " + errorCode.toString());
                loadRewardedVideoAdDelay(8000);
            }

            @Override
            public void onRewardedVideoStarted(@NonNull String adUnitId) {
                Log.i(TAG,"RAD onRewardedVideoStarted");
            }

            @Override
            public void onRewardedVideoPlaybackError(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {
                Log.i(TAG,"RAD onRewardedVideoPlaybackError");
                // No close follows a playback error, so the game hears the cancel here.
                UnityMessageManagerHelper.instance.OnPlayRewardVideoFinish(false);
                loadRewardedVideoAdDelay(8000);
            }

            @Override
            public void onRewardedVideoClicked(@NonNull String adUnitId) {
                Log.i(TAG,"RAD onRewardedVideoClicked");
                Analytics.instance.StatisticsAdsClick();
            }

            @Override
            public void onRewardedVideoClosed(@NonNull String adUnitId) {
                Log.i(TAG,"RAD onRewardedVideoClosed");
                // The result is posted, so the flag is read on the handler's thread when the post
                // runs, not during this callback.
                MainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(didRewardedVideoCompleted){
                            UnityMessageManagerHelper.instance.OnPlayRewardVideoFinish(true);
                        }
                        else{
                            UnityMessageManagerHelper.instance.OnPlayRewardVideoFinish(false);
                        }
                    }
                });
                // The next rewarded video is requested through a zero-delay post, queued after the
                // result post above.
                loadRewardedVideoAdDelay(0);
            }

            @Override
            public void onRewardedVideoCompleted(@NonNull Set<String> adUnitIds, @NonNull MoPubReward reward) {
                Log.i(TAG,"RAD onRewardedVideoCompleted");
                // Only showRAD clears this flag, so it stays true until the next show.
                didRewardedVideoCompleted = true;
            }
        });

        MoPubRewardedVideos.loadRewardedVideo("YOUR_REWARDED_AD_UNIT_ID");
        // Called before the load finishes; onRewardedVideoLoadSuccess notifies the game again once
        // a video is available.
        UnityMessageManagerHelper.instance.HandleAdsStatus();
    }

    public boolean isRADReady() {
        // Asks the SDK by ad unit id; there is no local object to check, unlike isIADReady.
        return MoPubRewardedVideos.hasRewardedVideo("YOUR_REWARDED_AD_UNIT_ID");
    }

    public void showRAD() {
        // Cleared before the show is posted, so a completion from an earlier video cannot make
        // this one report success.
        didRewardedVideoCompleted = false;
        MainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                MoPubRewardedVideos.showRewardedVideo("YOUR_REWARDED_AD_UNIT_ID");
            }
        });
    }

    /**
     * Unlike the other formats there is nothing to destroy, since rewarded videos are reached only
     * through the static MoPubRewardedVideos calls keyed by ad unit id.
     */
    private void loadRewardedVideoAdDelay(long timer) {
        MainThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG,"loadRewardedVideoAdDelay");
                createRADAndLoad();
            }
        }, timer);
    }
}
