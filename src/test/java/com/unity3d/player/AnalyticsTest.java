package com.unity3d.player;

import static com.unity3d.player.UnityHost.launch;
import static com.unity3d.player.UnityHost.logs;
import static com.unity3d.player.UnityHost.registerPlayStore;
import static com.unity3d.player.UnityHost.send;
import static com.unity3d.player.UnityHost.unityMessages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gameanalytics.sdk.GameAnalytics;
import com.kochava.base.Tracker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Before
    public void startGame() {
        registerPlayStore();
        launch();
        send("Game.Setup", "");
    }

    @After
    public void noAttribution() {
        Tracker.receiveAttribution("");
    }

    private static List<String> dimensions() {
        return logs("GameAnalytics").stream().filter(line -> line.startsWith("setCustomDimension")).toList();
    }

    @Test
    public void levelEventsReachAllThreeServices() {
        send("Analytics.LevelStart", "L1");
        send("Analytics.LevelFail", "L1");
        send("Analytics.LevelComplete", "L1");

        assertTrue(logs("GameAnalytics").containsAll(List.of(
                "addProgressionEvent Start L1", "addProgressionEvent Fail L1", "addProgressionEvent Complete L1")));
        assertTrue(logs("Facebook").containsAll(List.of("logEvent Level-Start Bundle[{Level=L1}]",
                "logEvent Level-Fail Bundle[{Level=L1}]", "logEvent Level-Complete Bundle[{Level=L1}]")));
        // Firebase has no fail event: a failed level is level_end with success 0, and a completed
        // one is level_end with success 1.
        assertTrue(logs("Firebase").containsAll(List.of("logEvent level_start Bundle[{level_name=L1}]",
                "logEvent level_end Bundle[{success=0, level_name=L1}]",
                "logEvent level_end Bundle[{success=1, level_name=L1}]")));
    }

    @Test
    public void commonEventReachesAllThreeServices() {
        send("Analytics.CommonEvent", "Shop_Open");

        assertTrue(logs("GameAnalytics").contains("addDesignEvent Shop_Open"));
        assertTrue(logs("Facebook").contains("logEvent Shop_Open"));
        // Firebase is given an empty parameter bundle, while Facebook's event carries none at all.
        assertTrue(logs("Firebase").contains("logEvent Shop_Open Bundle[{}]"));
    }

    @Test
    public void adClickCountSurvivesANewLaunch() {
        Analytics.instance.StatisticsAdsClick();
        Analytics.instance.StatisticsAdsClick();
        // A relaunch replaces the Analytics object, yet the third click is still reported as 3, so
        // the count is kept outside that object.
        launch();
        Analytics.instance.StatisticsAdsClick();

        for (String tag : List.of("GameAnalytics", "Facebook", "Firebase")) {
            List<String> lines = logs(tag);
            assertTrue(tag, lines.get(lines.size() - 1).contains("Ads_ClickCount_3"));
        }
    }

    @Test
    public void attributionSetsDimension01() {
        // Network names match exactly, so a lowercase facebook falls to
        // Attribution_UnknownNetwork; an attribution of false means organic.
        String[][] cases = {
                {"{\"attribution\":\"false\"}", "Attribution_Organic"},
                {"{\"network\":\"Facebook\",\"network_id\":\"12\"}", "Attribution_Facebook"},
                {"{\"network\":\"Instagram\",\"network_id\":\"7\"}", "Attribution_Instagram"},
                {"{\"network\":\"Google Adwords\",\"network_id\":\"3\"}", "Attribution_GoogleAds"},
                {"{\"network\":\"facebook\",\"network_id\":\"5\"}", "Attribution_UnknownNetwork"},
        };
        for (String[] attribution : cases) {
            // Cleared each round so that dimensions() holds only this case's lines.
            ShadowLog.reset();
            Analytics.instance.handleAttribution(attribution[0]);
            assertEquals(attribution[0], List.of("setCustomDimension01 " + attribution[1]), dimensions());
        }
        // Logged by the last case, because the log is reset before each one: the unknown network
        // also goes out as a design event built from its name and id, facebook and 5.
        assertTrue(logs("GameAnalytics").contains("addDesignEvent AttributionContent_facebook_5"));

        ShadowLog.reset();
        // Cut-off JSON sets no dimension.
        Analytics.instance.handleAttribution("{\"network\":");
        assertTrue(dimensions().isEmpty());
    }

    @Test
    public void attributionAtStartIsHandledWhenKochavaHasOne() {
        assertTrue(logs("Analytics").isEmpty()); // none at the first launch
        Tracker.receiveAttribution("{\"attribution\":\"false\"}");
        // A launch after the attribution arrives handles it from the start.
        launch();
        assertEquals(List.of("setCustomDimension01 Attribution_Organic"), dimensions());
    }

    @Test
    public void remoteConfigsTellUnityAndSetDimension03() {
        // The maybe case has no expected line, because subList(1, 1) is empty, so a value other
        // than true or false sets no dimension 03.
        String[][] cases = {{"true", "setCustomDimension03 TestNetwork_True"},
                {"false", "setCustomDimension03 TestNetwork_False"}, {"maybe"}};
        for (String[] config : cases) {
            ShadowLog.reset();
            GameAnalytics.receiveRemoteConfigs(Collections.singletonMap("TestNetwork", config[0]));
            // Found despite earlier rounds, because ShadowLog.reset also clears the Unity tag, so
            // each update must send its own message.
            assertTrue(unityMessages().contains("RemoteConfig.OnRemoteConfigsUpdated:"));
            // distinct lets a dimension that is set more than once match a single expected line.
            assertEquals(config[0], List.of(config).subList(1, config.length),
                    dimensions().stream().distinct().toList());
        }
    }
}
