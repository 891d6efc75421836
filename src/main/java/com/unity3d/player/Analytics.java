/*
 * Singleton that sets up GameAnalytics, Facebook app events and Firebase, tags the player with
 * custom dimensions from install attribution and remote config, and counts ad clicks across
 * sessions. init must run before the other methods: it stores the activity that StatisticsAdsClick
 * uses for SharedPreferences, registers the allowed dimension values and the remote config
 * listener before initializeWithGameKey, and creates the Facebook and Firebase loggers.
 * Attribution is read from the Kochava Tracker at init and passed to handleAttribution, which is
 * public and can also be given a JSON string directly. Remote config updates are forwarded to
 * Unity and mapped onto dimension 03.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.appevents.AppEventsLogger;
import com.gameanalytics.sdk.GameAnalytics;
import com.gameanalytics.sdk.IRemoteConfigsListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.kochava.base.Tracker;
import com.yujuyuju.unitymessagemanager.UnityMessageManager;

import org.json.JSONException;
import org.json.JSONObject;

public class Analytics {

    /**
     * Every value handleAttribution passes to setCustomDimension01 comes from these constants, and
     * all of them are registered in init.
     */
    public class GameAnalyticsCustomDimensions01 {
        public final static String Attribution_Organic = "Attribution_Organic";
        public final static String Attribution_UnknownNetwork = "Attribution_UnknownNetwork";
        public final static String Attribution_Facebook = "Attribution_Facebook";
        public final static String Attribution_Instagram = "Attribution_Instagram";
        public final static String Attribution_GoogleAds = "Attribution_GoogleAds";
    }

    public class GameAnalyticsCustomDimensions03 {
        public final static String TestNetwork_True = "TestNetwork_True";
        public final static String TestNetwork_False = "TestNetwork_False";
    }

    public final static String TAG = "Analytics";

    public final static String GameKey = "YOUR_GAMEANALYTICS_GAME_KEY";
    public final static String SecretKey = "YOUR_GAMEANALYTICS_SECRET_KEY";

    public static Analytics instance = new Analytics();

    public AppEventsLogger facebookLogger;
    public FirebaseAnalytics firebaseAnalytics ;

    private Activity activityRef;
    private final static String SP_NAME = "Analytics";
    private final static String SP_KEY_ADS_CLICK_COUNT = "AdsClickCount";

    public void init(Activity activityRef){
        this.activityRef = activityRef;

        GameAnalytics.setEnabledInfoLog(false);
        GameAnalytics.setEnabledVerboseLog(false);

        GameAnalytics.configureAutoDetectAppVersion(true);
        // These lists are set before initializeWithGameKey, so they are in place when the SDK
        // starts.
        GameAnalytics.configureAvailableCustomDimensions01(
                GameAnalyticsCustomDimensions01.Attribution_Organic,
                GameAnalyticsCustomDimensions01.Attribution_UnknownNetwork,
                GameAnalyticsCustomDimensions01.Attribution_Facebook,
                GameAnalyticsCustomDimensions01.Attribution_Instagram,
                GameAnalyticsCustomDimensions01.Attribution_GoogleAds
        );

        GameAnalytics.configureAvailableCustomDimensions03(
                GameAnalyticsCustomDimensions03.TestNetwork_True,
                GameAnalyticsCustomDimensions03.TestNetwork_False
        );

        GameAnalytics.addRemoteConfigsListener(new IRemoteConfigsListener() {
            @Override
            public void onRemoteConfigsUpdated() {
                Log.i(TAG,"onRemoteConfigsUpdated");

                // The message carries an empty payload; Unity is only told that new values exist.
                UnityMessageManager.sendMsgToUnity(UnityMessageManagerKeys.RemoteConfig.OnRemoteConfigsUpdated,"");

                // getRemoteConfig returns "" when configs are not ready or the key is missing, so
                // neither branch runs; values other than exactly "true" or "false" also leave
                // dimension 03 unchanged.
                if(getRemoteConfig("TestNetwork").equals("true")){
                    GameAnalytics.setCustomDimension03(GameAnalyticsCustomDimensions03.TestNetwork_True);
                }

                if(getRemoteConfig("TestNetwork").equals("false")){
                    GameAnalytics.setCustomDimension03(GameAnalyticsCustomDimensions03.TestNetwork_False);
                }
            }
        });

        GameAnalytics.initializeWithGameKey(
                this.activityRef,
                Analytics.GameKey,
                Analytics.SecretKey
        );

        facebookLogger = AppEventsLogger.newLogger(this.activityRef);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this.activityRef);

        String attribution = Tracker.getAttribution();
        // Attribution is handled only when the tracker returns a non-empty string.
        if (!TextUtils.isEmpty(attribution)) {
            handleAttribution(attribution);
        }

    }

    public void handleAttribution(String attribution){

        Log.i(TAG,"handleAttribution " + attribution);

        JSONObject attrObject = null;

        try {
            attrObject = new JSONObject(attribution);

            // A missing key yields "", which is not "false", so such input is treated as
            // attributed.
            String isAttr = attrObject.optString("attribution", "");

            if ("false".equals(isAttr)) {

                Log.i(TAG,"Install is not attributed");
                GameAnalytics.addDesignEventWithEventId("Attribution_OrganicUser");
                GameAnalytics.setCustomDimension01(GameAnalyticsCustomDimensions01.Attribution_Organic);
            }
            else {
                // Without a default, a missing key gives "", which the switch below maps to
                // UnknownNetwork.
                String net_id = attrObject.optString("network_id");
                String net_name = attrObject.optString("network");

                Log.i(TAG,"Install is attributed " + net_name + " " + net_id);
                // Example: network "Facebook" with network_id "123" logs
                // "AttributionContent_Facebook_123", then Attribution_AttributedUser, then sets
                // dimension 01 to Attribution_Facebook.
                GameAnalytics.addDesignEventWithEventId("AttributionContent_" + net_name + "_" + net_id);
                GameAnalytics.addDesignEventWithEventId("Attribution_AttributedUser");

                // The match is exact and case-sensitive; any other name falls to UnknownNetwork.
                switch (net_name){
                    case "Facebook":
                        GameAnalytics.setCustomDimension01(GameAnalyticsCustomDimensions01.Attribution_Facebook);
                        break;
                    case "Instagram":
                        GameAnalytics.setCustomDimension01(GameAnalyticsCustomDimensions01.Attribution_Instagram);
                        break;
                    case "Google Adwords":
                        GameAnalytics.setCustomDimension01(GameAnalyticsCustomDimensions01.Attribution_GoogleAds);
                        break;
                    default:
                        GameAnalytics.setCustomDimension01(GameAnalyticsCustomDimensions01.Attribution_UnknownNetwork);
                        break;
                }
            }

        } catch (JSONException e) {
            Log.i(TAG,"attribution error.");
        }
    }

    /**
     * Returns "" both before remote configs are ready and when the key is absent, so callers
     * cannot tell the two apart.
     */
    public String getRemoteConfig(String key) {
        if (!GameAnalytics.isRemoteConfigsReady()){
            return "";
        }
        return GameAnalytics.getRemoteConfigsValueAsString(key, "");
    }

    /**
     * Needs init first, for activityRef and both loggers, and runs on every banner, interstitial
     * and rewarded click.
     */
    public void StatisticsAdsClick() {

        SharedPreferences sp = activityRef.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // The count is kept in SharedPreferences, so it persists across sessions; example: a
        // stored 2 becomes 3 and the event is "Ads_ClickCount_3".
        int currentCount = sp.getInt(SP_KEY_ADS_CLICK_COUNT, 0) + 1;
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(SP_KEY_ADS_CLICK_COUNT, currentCount);
        // apply writes to disk asynchronously, but the in-memory value is updated at once, so a
        // click right after reads the new count.
        editor.apply();

        String s = "Ads_ClickCount_" + currentCount;

        GameAnalytics.addDesignEventWithEventId(s);

        Analytics.instance.facebookLogger.logEvent(s);

        Bundle params = new Bundle();
        // Firebase gets an empty Bundle; the count is carried only in the event name, as with the
        // other two services.
        Analytics.instance.firebaseAnalytics.logEvent(s,params);
    }

}
