// Stand-in for the Play Store's billing service. It answers unpaid: nothing is owned unless a
// test's own call, addOwnedPurchase, adds it. It holds no signing key, so its purchase data carries
// an empty signature. Nothing in the project binds it: the example and the tests register it with
// Robolectric for the billing bind intent, as the device's store would be there.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class PlayStoreService extends IInAppBillingService.Stub {

    private static final String TAG = "PlayStore";
    private static final int RESULT_OK = 0;
    private static final int RESULT_ITEM_ALREADY_OWNED = 7;
    private static final int RESULT_ITEM_NOT_OWNED = 8;

    private final Context context;
    /** Owned sku to its purchase token. */
    private final Map<String, String> owned = new LinkedHashMap<>();
    private int purchaseCount;

    public PlayStoreService(Context context) {
        this.context = context;
    }

    /**
     * A purchase that the store's servers hold as owned; only a test's call adds one.
     */
    public void addOwnedPurchase(String sku) {
        owned.put(sku, sku + ".token." + (++purchaseCount));
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Log.i(TAG, "getPurchases " + packageName + " " + type + ": " + owned.keySet());
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (Map.Entry<String, String> purchase : owned.entrySet()) {
            skus.add(purchase.getKey());
            data.add(purchaseData(packageName, purchase.getKey(), purchase.getValue()));
            signatures.add("");
        }
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", RESULT_OK);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle bundle = new Bundle();
        if (owned.containsKey(sku)) {
            Log.i(TAG, "getBuyIntent " + sku + ": already owned");
            bundle.putInt("RESPONSE_CODE", RESULT_ITEM_ALREADY_OWNED);
            return bundle;
        }
        Log.i(TAG, "getBuyIntent " + sku + ": buy screen");
        Intent buyScreen = new Intent("com.android.vending.billing.PURCHASE")
                .setPackage("com.android.vending")
                .putExtra("sku", sku);
        bundle.putInt("RESPONSE_CODE", RESULT_OK);
        bundle.putParcelable("BUY_INTENT",
                PendingIntent.getActivity(context, 0, buyScreen, PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        boolean consumed = owned.values().remove(purchaseToken);
        Log.i(TAG, "consumePurchase " + purchaseToken + ": " + (consumed ? "consumed" : "not owned"));
        return consumed ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
    }

    private static String purchaseData(String packageName, String sku, String token) {
        try {
            return new JSONObject().put("packageName", packageName).put("productId", sku)
                    .put("purchaseToken", token).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
