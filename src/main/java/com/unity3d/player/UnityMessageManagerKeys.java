/*
 * Holds the event names exchanged with Unity as "Group.Name" strings grouped by feature. The
 * helper matches incoming names against them in its switch and uses the rest as names for outgoing
 * messages, and the trailing comments give the expected msg payload.
 */
package com.unity3d.player;

public class UnityMessageManagerKeys {

    public static final class Game {
        public static final String Setup = "Game.Setup"; //msg:None
    }

    public static final class Ads {
        public static final String InitBAD = "Ads.InitBAD"; //msg:None
        public static final String SetBADVisiable = "Ads.SetBADVisiable"; //msg:"0" or "1"
        public static final String InitIAD = "Ads.InitIAD"; //msg:None
        public static final String ShowIAD = "Ads.ShowIAD"; //msg:None
        public static final String InitRAD = "Ads.InitRAD"; //msg:None
        public static final String ShowRAD = "Ads.ShowRAD"; //msg:None

        public static final String OnRADFinish = "Ads.OnRADFinish";
        public static final String OnRADCancel = "Ads.OnRADCancel"; //msg:None
    }

    public static final class HeartBeat {
        /**
         * Its msg is the JSON ads status built by HandleAdsStatus.
         */
        public static final String AdsStatus = "HeartBeat.AdsStatus";
    }

    public static final class Analytics {
        public static final String LevelStart = "Analytics.LevelStart"; //msg: Level name
        public static final String LevelFail = "Analytics.LevelFail"; //msg: Level name
        public static final String LevelComplete = "Analytics.LevelComplete"; //msg: Level name
        public static final String CommonEvent = "Analytics.CommonEvent"; //msg: event id
    }

    public static final class RemoteConfig  {
        public static final String OnRemoteConfigsUpdated = "RemoteConfig.OnRemoteConfigsUpdated";
    }

    public static final class IAP  {
        /**
         * msg is a sku and its type joined by a comma, such as "coins,NonConsumable".
         */
        public static final String AddIAPSku = "IAP.AddIAPSku";
        public static final String Purchase = "IAP.Purchase";
        /**
         * Both results echo the sku from the Purchase message as msg.
         */
        public static final String OnPurchaseFinish = "IAP.OnPurchaseFinish";
        public static final String OnPurchaseCancel = "IAP.OnPurchaseCancel";
        /**
         * Sent once for each owned item whose signature verifies, with its sku as msg.
         */
        public static final String Restore = "IAP.Restore";
    }
}
