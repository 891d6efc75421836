/*
 * Routes string events between Unity and the Android side. registerEvent installs a listener that
 * reposts each event to the Handler created in init, and onEvent then dispatches it to the ads,
 * analytics and billing singletons. Outgoing messages pass through sendMsgToUnity, which holds
 * them until Unity sends Game.Setup and then replays them in order. The Game.Setup event is also
 * when the ad status and restored purchases are reported back. init must run once on the main
 * thread, since its Handler carries every dispatch.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;

import com.gameanalytics.sdk.GAProgressionStatus;
import com.gameanalytics.sdk.GameAnalytics;
import com.yujuyuju.unitymessagemanager.OnUnityEvent;
import com.yujuyuju.unitymessagemanager.UnityMessageManager;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityMessageManagerHelper {

    public static UnityMessageManagerHelper instance = new UnityMessageManagerHelper();
    private Activity activityRef;
    /**
     * Created in init on the calling thread's looper; every Unity event and every HandleAdsStatus
     * call post through it.
     */
    private Handler mainThreadHandler;
    /**
     * Holds messages sent before Game.Setup, in send order; once didGameSetup turns true, messages
     * go straight to Unity.
     */
    private ArrayList<Pair<String, String>> msgsToUnityBeforeGameSetup = new ArrayList<>();
    private boolean didGameSetup = false;
    /**
     * Last banner visibility applied through SetBADVisiable; it is reported in the status JSON
     * rather than read back from AdsManager.
     */
    private boolean IsBADVisiable = false;

    public void init(Activity activity) {
        this.activityRef = activity;
        mainThreadHandler = new Handler();

        registerEvent();
    }

    private void registerEvent() {
        UnityMessageManager.setOnUnityEvent(new OnUnityEvent() {
            @Override
            public void onEvent(final String eventName, final String msg) {
                Log.i("UMMOnAndroid", eventName + ":" + msg);
                // Reposting moves handling onto the Handler's thread, so onEvent and the state it
                // touches run on one thread in arrival order.
                mainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        UnityMessageManagerHelper.this.onEvent(eventName, msg);
                    }
                });
            }
        });
    }

    /**
     * Until Game.Setup has been handled, the message is queued instead of sent; for example, an
     * ads status built earlier waits in the list and is delivered by OnGameSetup.
     */
    public void sendMsgToUnity(String eventName, String msg) {
        if (didGameSetup) {
            UnityMessageManager.sendMsgToUnity(eventName, msg);
        } else {
            msgsToUnityBeforeGameSetup.add(new Pair<>(eventName, msg));
        }
    }

    // Called from android main thread
    private void onEvent(String eventName, final String msg) {
        switch (eventName) {
            case UnityMessageManagerKeys.Game.Setup:
                // OnGameSetup runs first so the replay and later messages go out directly. Restore
                // messages are sent during this event, while HandleAdsStatus only posts its work,
                // so the status message follows them.
                OnGameSetup();
                HandleAdsStatus();

                //RestoreIAP
                IAPManager.instance.restore(new IAPManager.OnRestoreCallback() {
                    @Override
                    public void OnRestore(String sku) {
                        sendMsgToUnity(UnityMessageManagerKeys.IAP.Restore, sku);
                    }
                });

                break;

            case UnityMessageManagerKeys.Ads.InitBAD: {
                AdsManager.instance.initBAD();
                break;
            }

            case UnityMessageManagerKeys.Ads.SetBADVisiable:
                SetBADVisiable(msg);
                break;

            case UnityMessageManagerKeys.Ads.InitIAD: {
                AdsManager.instance.initIAD();
                break;
            }

            case UnityMessageManagerKeys.Ads.ShowIAD: {
                AdsManager.instance.showIAD();
                break;
            }

            case UnityMessageManagerKeys.Ads.InitRAD: {
                AdsManager.instance.initRAD();
                break;
            }

            case UnityMessageManagerKeys.Ads.ShowRAD:
                AdsManager.instance.showRAD();
                break;


            case UnityMessageManagerKeys.Analytics.LevelStart:
                LevelStart(msg);
                break;

            case UnityMessageManagerKeys.Analytics.LevelFail:
                LevelFail(msg);
                break;

            case UnityMessageManagerKeys.Analytics.LevelComplete:
                LevelComplete(msg);
                break;

            case UnityMessageManagerKeys.Analytics.CommonEvent:
                CommonEvent(msg);
                break;

            case UnityMessageManagerKeys.IAP.AddIAPSku:
                addIAPSku(msg);
                break;

            case UnityMessageManagerKeys.IAP.Purchase: {
                purchase(msg);
                break;
            }

            default:
                break;
        }
    }

    private void OnGameSetup() {
        // The flag is set before the replay so each queued message goes out directly; otherwise it
        // would be added back to the list being iterated, and the loop would throw
        // ConcurrentModificationException.
        didGameSetup = true;

        for (Pair<String, String> pair : msgsToUnityBeforeGameSetup) {
            sendMsgToUnity(pair.first, pair.second);
        }
        msgsToUnityBeforeGameSetup.clear();
    }

    /**
     * Each level event is logged three ways: a GameAnalytics progression, a facebookLogger event
     * with a Level parameter and a firebaseAnalytics event with level_name.
     */
    private void LevelStart(String levelName) {
        GameAnalytics.addProgressionEventWithProgressionStatus(GAProgressionStatus.Start, levelName);

        {
            Bundle params = new Bundle();
            params.putString("Level", levelName);
            Analytics.instance.facebookLogger.logEvent("Level-Start", params);
        }

        {
            Bundle params = new Bundle();
            params.putString("level_name", levelName);
            Analytics.instance.firebaseAnalytics.logEvent("level_start", params);
        }
    }

    private void LevelFail(String levelName) {
        GameAnalytics.addProgressionEventWithProgressionStatus(GAProgressionStatus.Fail, levelName);

        {
            Bundle params = new Bundle();
            params.putString("Level", levelName);
            Analytics.instance.facebookLogger.logEvent("Level-Fail", params);
        }

        {
            Bundle params = new Bundle();
            params.putString("level_name", levelName);
            // Fail and complete share the firebaseAnalytics event level_end and differ only in
            // success, 0 here and 1 in LevelComplete.
            params.putInt("success", 0);
            Analytics.instance.firebaseAnalytics.logEvent("level_end", params);
        }
    }

    private void LevelComplete(String levelName) {
        GameAnalytics.addProgressionEventWithProgressionStatus(GAProgressionStatus.Complete, levelName);

        {
            Bundle params = new Bundle();
            params.putString("Level", levelName);
            Analytics.instance.facebookLogger.logEvent("Level-Complete", params);
        }

        {
            Bundle params = new Bundle();
            params.putString("level_name", levelName);
            params.putInt("success", 1);
            Analytics.instance.firebaseAnalytics.logEvent("level_end", params);
        }
    }

    /**
     * The event id is used unchanged as the event name for all three loggers, with an empty Bundle
     * for firebaseAnalytics.
     */
    private void CommonEvent(String eventId) {
        GameAnalytics.addDesignEventWithEventId(eventId);
        Analytics.instance.facebookLogger.logEvent(eventId);
        Bundle params = new Bundle();
        Analytics.instance.firebaseAnalytics.logEvent(eventId, params);
    }

    /**
     * Posted through the Handler, so it can be called from any thread, and the readiness values
     * are read when the post runs. With a shown, ready banner and no other ads loaded it sends BAD
     * with both flags true and IAD and RAD with IsIADValid and IsRADValid false.
     */
    public void HandleAdsStatus() {
        mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject();

                    //BAD
                    {
                        JSONObject bad = new JSONObject();
                        bad.put("IsBADVisiable", IsBADVisiable);
                        bad.put("IsBADValid", AdsManager.instance.isBADReady());
                        jsonObject.put("BAD", bad);
                    }

                    //IAD
                    {
                        JSONObject iad = new JSONObject();
                        iad.put("IsIADValid", AdsManager.instance.isIADReady());
                        jsonObject.put("IAD", iad);
                    }

                    //RAD
                    {
                        JSONObject rad = new JSONObject();
                        rad.put("IsRADValid", AdsManager.instance.isRADReady());
                        jsonObject.put("RAD", rad);
                    }

                    Log.i("HandleAdsStatus", jsonObject.toString());
                    sendMsgToUnity(UnityMessageManagerKeys.HeartBeat.AdsStatus, jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void SetBADVisiable(String msg) {
        // Ignored while the banner is not ready, so IsBADVisiable and the reported status stay
        // unchanged. "0" hides the banner and any other text, including "1", shows it.
        if (!AdsManager.instance.isBADReady()) {
            return;
        }

        if ("0".equals(msg)) {
            AdsManager.instance.setBADVisiable(false);
            IsBADVisiable = false;
        } else {
            AdsManager.instance.setBADVisiable(true);
            IsBADVisiable = true;
        }

        // Echoes the new state so Unity's view matches what was applied.
        HandleAdsStatus();
    }

    /**
     * true sends OnRADFinish and false sends OnRADCancel, both with an empty message.
     */
    public void OnPlayRewardVideoFinish(boolean reward) {
        if (reward) {
            sendMsgToUnity(UnityMessageManagerKeys.Ads.OnRADFinish, "");
        } else {
            sendMsgToUnity(UnityMessageManagerKeys.Ads.OnRADCancel, "");
        }
    }

    /**
     * Example: "coins,Consumable" splits into coins and Consumable and adds coins to
     * consumableIAPSkus; any other suffix adds to neither list, and a repeated message adds the
     * sku again.
     */
    private void addIAPSku(String sku) {
        //IAPSku format: "XXX,NonConsumable"

        String[] splits = sku.split(",");
        if (splits[1].equals("NonConsumable")) {
            IAPManager.instance.nonConsumableIAPSkus.add(splits[0]);
        }

        if (splits[1].equals("Consumable")) {
            IAPManager.instance.consumableIAPSkus.add(splits[0]);
        }
    }

    /**
     * The sku is both the product bought and the message echoed back, so Unity gets
     * OnPurchaseFinish or OnPurchaseCancel carrying the sku it asked for; the success callback may
     * run on IAPManager's worker thread.
     */
    private void purchase(final String msg) {
        IAPManager.instance.purchase(msg, new Runnable() {
            @Override
            public void run() {
                sendMsgToUnity(UnityMessageManagerKeys.IAP.OnPurchaseFinish, msg);
            }
        }, new Runnable() {
            @Override
            public void run() {
                sendMsgToUnity(UnityMessageManagerKeys.IAP.OnPurchaseCancel, msg);
            }
        });
    }

}
