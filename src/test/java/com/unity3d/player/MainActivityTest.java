/*
 * Robolectric tests of the activity's start: the billing bind, the first status sent at
 * Game.Setup, and the holding of messages to Unity until Game.Setup arrives.
 */
package com.unity3d.player;

import static com.unity3d.player.UnityHost.launch;
import static com.unity3d.player.UnityHost.registerPlayStore;
import static com.unity3d.player.UnityHost.send;
import static com.unity3d.player.UnityHost.unityMessages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startBindsTheStoreAndListensToUnity() throws Exception {
        registerPlayStore();
        MainActivity activity = launch();

        assertSame(activity, IAPManager.instance.activity);
        // Both are set during onCreate, with the store registered beforehand.
        assertNotNull(IAPManager.instance.mService);

        send("Game.Setup", "");
        List<String> messages = unityMessages();
        // Game.Setup alone sends exactly one message, the ads status.
        assertEquals(1, messages.size());
        String status = messages.get(0);
        assertTrue(status, status.startsWith("HeartBeat.AdsStatus:"));
        // The status JSON follows the first colon, after the event name.
        JSONObject json = new JSONObject(status.substring(status.indexOf(':') + 1));
        assertEquals(false, json.getJSONObject("BAD").getBoolean("IsBADVisiable"));
        assertEquals(false, json.getJSONObject("BAD").getBoolean("IsBADValid"));
        assertEquals(false, json.getJSONObject("IAD").getBoolean("IsIADValid"));
    }

    @Test
    public void gameSetupFlushesQueuedMessagesInOrder() {
        launch(); // no store bound: a purchase fails at once
        send("IAP.Purchase", "gems100");
        send("Ads.InitIAD", "");
        // Both replies are held, so nothing reaches Unity before Game.Setup.
        assertTrue(unityMessages().isEmpty());

        send("Game.Setup", "");
        List<String> messages = unityMessages();
        // The held purchase reply comes first, then three statuses, each already reporting the
        // interstitial as valid.
        assertEquals(4, messages.size());
        assertEquals("IAP.OnPurchaseCancel:gems100", messages.get(0));
        for (String status : messages.subList(1, 4)) {
            assertTrue(status, status.startsWith("HeartBeat.AdsStatus:"));
            assertTrue(status, status.contains("\"IsIADValid\":true"));
        }
    }
}
