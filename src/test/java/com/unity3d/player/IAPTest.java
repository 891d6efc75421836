package com.unity3d.player;

import static com.unity3d.player.UnityHost.launch;
import static com.unity3d.player.UnityHost.logs;
import static com.unity3d.player.UnityHost.registerPlayStore;
import static com.unity3d.player.UnityHost.send;
import static com.unity3d.player.UnityHost.unityMessages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.PlayStoreService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IAPTest {

    private PlayStoreService store;

    @Before
    public void startStore() {
        // Kept so a test can add owned purchases before the launch binds the store.
        store = registerPlayStore();
    }

    private static List<String> purchaseReplies() {
        return unityMessages().stream().filter(message -> message.startsWith("IAP.")).toList();
    }

    @Test
    public void addIAPSkuFillsTheListOfItsKind() {
        launch();
        send("IAP.AddIAPSku", "gems100,Consumable");
        send("IAP.AddIAPSku", "noads,NonConsumable");
        // A kind other than Consumable or NonConsumable lands in neither list.
        send("IAP.AddIAPSku", "x,Other");

        assertEquals(List.of("gems100"), IAPManager.instance.consumableIAPSkus);
        assertEquals(List.of("noads"), IAPManager.instance.nonConsumableIAPSkus);
    }

    @Test
    public void purchaseOpensTheBuyScreenAndRefusesUnverifiedResults() {
        ShadowActivity activity = shadowOf(launch());
        send("Game.Setup", "");
        send("IAP.Purchase", "gems100");

        // The buy screen is started for a result with request code 1001, which onActivityResult
        // later receives.
        assertEquals(1001, activity.getLastIntentSenderRequest().requestCode);
        Intent buyScreen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("gems100", buyScreen.getStringExtra("sku"));

        Intent result = new Intent()
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"gems100\",\"purchaseToken\":\"t1\"}")
                .putExtra("INAPP_DATA_SIGNATURE", "");
        activity.callOnActivityResult(1001, Activity.RESULT_CANCELED, result);
        // A cancelled result sends nothing to Unity.
        assertEquals(List.of(), purchaseReplies());
        activity.callOnActivityResult(1001, Activity.RESULT_OK, result);
        activity.callOnActivityResult(1001, Activity.RESULT_OK, result);
        // Two OK results that fail verification give a single cancel reply.
        assertEquals(List.of("IAP.OnPurchaseCancel:gems100"), purchaseReplies());
    }

    @Test
    public void ownedSkuFinishesWithoutTheBuyScreen() {
        store.addOwnedPurchase("noads");
        ShadowActivity activity = shadowOf(launch());
        send("Game.Setup", "");
        // The store answers already owned, so the purchase finishes at once with a toast and no
        // buy screen.
        send("IAP.Purchase", "noads");

        assertEquals(List.of("IAP.OnPurchaseFinish:noads"), purchaseReplies());
        assertEquals("Item Already Owned!", ShadowToast.getTextOfLatestToast());
        assertNull(activity.getLastIntentSenderRequest());
    }

    @Test
    public void gameSetupRestoresOnlyVerifiedPurchases() {
        store.addOwnedPurchase("noads");
        launch();
        send("Game.Setup", "");

        // The owned item's empty signature fails verification, so nothing is reported to Unity,
        // though the restore still logs one owned sku.
        assertEquals(List.of(), purchaseReplies());
        assertTrue(logs("IAPManager").containsAll(List.of("unverified ownedItem:noads", "restore ownedSkus Count:1")));
    }
}
