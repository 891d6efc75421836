/*
 * Wraps the in-app billing service. init stores the Base64 RSA key and binds to the service, and
 * the connection callback fills mService, which restore, purchase and onActivityResult then call
 * through. A purchase takes two steps: purchase stores the two callbacks and launches the buy
 * screen with request code 1001, and the host activity must forward its result to
 * onActivityResult. onActivityResult checks the signature, consumes the item unless its sku is in
 * nonConsumableIAPSkus, and runs the matching stored callback. restore lists owned items and
 * reports each one whose signature checks out.
 */
package com.unity3d.player;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class IAPManager {

    public static final String TAG = "IAPManager";
    public IInAppBillingService mService;
    public Activity activity;
    public String publicKey;
    public static IAPManager instance = new IAPManager();
    public Runnable onPurchaseSuccess;
    public Runnable onPurchaseFail;

    /**
     * onActivityResult consults only nonConsumableIAPSkus, so a bought sku not in it is consumed
     * whether or not it is in consumableIAPSkus.
     */
    public ArrayList<String> nonConsumableIAPSkus = new ArrayList<>();
    public ArrayList<String> consumableIAPSkus = new ArrayList<>();

    /**
     * Binding is asynchronous: bindService returns at once, and mService stays null until
     * onServiceConnected runs, so restore or purchase called before then throw inside their try
     * blocks.
     */
    public void init(Activity activity, String publicKey) {
        this.activity = activity;
        this.publicKey = publicKey;


        //Bind service
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Restricting the intent to the store package makes it explicit, which bindService
        // requires on current Android versions.
        serviceIntent.setPackage("com.android.vending");
        activity.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
    }

    /**
     * Keeps mService in step with the binding; after a disconnect mService is null again until the
     * system reconnects.
     */
    ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "onServiceDisconnected");
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name,
                                       IBinder service) {
            Log.i(TAG, "onServiceConnected");
            mService = IInAppBillingService.Stub.asInterface(service);
        }
    };


    public interface OnRestoreCallback{
        void OnRestore(String sku);
    }

    /**
     * Returns true only when signature is a valid SHA1withRSA signature over the bytes of
     * purchaseData under publicKey, which must be a Base64 X.509-encoded RSA key; a null input, a
     * malformed key or signature, or any exception gives false, so every failure counts as
     * unverified.
     */
    private boolean verifyPurchase(String purchaseData, String signature) {
        if (purchaseData == null || signature == null || publicKey == null) {
            return false;
        }
        try {
            byte[] keyBytes = Base64.decode(publicKey, Base64.DEFAULT);
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(purchaseData.getBytes());
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.i(TAG, "Purchase signature check failed.");
            return false;
        }
    }

    public void restore(OnRestoreCallback callback) {
        Log.i(TAG, "restore");
        try {
            // API version 3, item type inapp, and a null continuation token, which requests the
            // first page of owned items.
            Bundle ownedItems = mService.getPurchases(3, activity.getPackageName(), "inapp", null);
            int response = ownedItems.getInt("RESPONSE_CODE");


            Log.i(TAG, "restore response:" + response);
            // Response 0 is success; any other code is only logged and no sku is reported.
            if (response == 0) {
                ArrayList<String> ownedSkus =
                        ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                ArrayList<String>  purchaseDataList =
                        ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String>  signatureList =
                        ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");

                // The three lists are parallel: entry i of each describes the same purchase, and
                // entries whose signature fails are logged but not reported.
                for (int i = 0; i < purchaseDataList.size(); ++i) {
                    String purchaseData = purchaseDataList.get(i);
                    String signature = signatureList.get(i);
                    String sku = ownedSkus.get(i);
                    if (!verifyPurchase(purchaseData, signature)) {
                        Log.i(TAG, "unverified ownedItem:" + sku);
                        continue;
                    }
                    callback.OnRestore(sku);

                    Log.i(TAG, "ownedItem:" + sku);
                }


                Log.i(TAG, "restore ownedSkus Count:" + ownedSkus.size());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The callbacks are kept in fields because the result arrives later in onActivityResult, so a
     * second purchase before the first result replaces them. Response 7 is treated as already
     * owned and reported as success without opening the buy screen.
     */
    public void purchase(String sku, Runnable onPurchaseSuccess, Runnable onPurchaseFail) {
        this.onPurchaseSuccess = onPurchaseSuccess;
        this.onPurchaseFail = onPurchaseFail;

        Bundle buyIntentBundle = null;
        try {
            buyIntentBundle = mService.getBuyIntent(3, activity.getPackageName(),
                    sku, "inapp", publicKey);

            int response = buyIntentBundle.getInt("RESPONSE_CODE");
            if (response == 7) {
                onPurchaseSuccess.run();
                Toast.makeText(activity, "Item Already Owned!", Toast.LENGTH_LONG).show();
            } else {
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                // Request code 1001 is what onActivityResult matches on; the three zeros pass no
                // flag changes for the empty fill-in Intent.
                activity.startIntentSenderForResult(pendingIntent.getIntentSender(),
                        1001, new Intent(), 0, 0, 0);
            }

        } catch (Exception e) {
            e.printStackTrace();

            // Any failure here, such as mService still being null or BUY_INTENT missing, runs the
            // failure callback passed in.
            onPurchaseFail.run();
        }
    }

    /**
     * Must be called from the host activity's own onActivityResult. Only request code 1001 with
     * RESULT_OK is handled; a cancelled flow runs neither callback and leaves both stored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1001) {
            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

            if (resultCode == Activity.RESULT_OK) {
                if (!verifyPurchase(purchaseData, dataSignature)) {
                    Log.i(TAG, "Purchase signature does not match.");
                    if (onPurchaseFail != null) {
                        onPurchaseFail.run();
                        // Each callback is cleared after it runs, so a repeated or late result
                        // cannot fire it again.
                        onPurchaseFail = null;
                    }
                    return;
                }
                try {
                    JSONObject jo = new JSONObject(purchaseData);
                    String sku = jo.getString("productId");
                    Log.i(TAG, "You have bought the " + sku + ".");
                    String token = jo.getString("purchaseToken");

                    // consumePurchase is a blocking call to the service, so it and the success
                    // callback run on a new thread, and onPurchaseSuccess therefore runs off the
                    // main thread.
                    new Thread(){
                        @Override
                        public void run() {
                            super.run();

                            try {
                                // Example: a sku added as "coins,Consumable" is consumed so it can
                                // be bought again, while one added as "noads,NonConsumable" stays
                                // owned and keeps appearing in restore.
                                if (nonConsumableIAPSkus.contains(sku)) {
                                    //Non-consumables Iap do not need to consume
                                    Log.i(TAG, "non-consumePurchase " + sku);
                                } else {
                                    mService.consumePurchase(3, activity.getPackageName(), token);
                                    Log.i(TAG, "consumePurchase Finish");
                                }

                                if (onPurchaseSuccess != null) {
                                    onPurchaseSuccess.run();
                                    onPurchaseSuccess = null;
                                }

                            } catch (RemoteException e) {
                                // A failed consume is only printed, and neither callback runs.
                                e.printStackTrace();
                            }
                        }
                    }.start();
                }
                catch (JSONException e) {
                    // Malformed purchase data counts as a failed purchase even though the
                    // signature matched.
                    Log.i(TAG, "Failed to parse purchase data.");
                    e.printStackTrace();

                    if (onPurchaseFail != null) {
                        onPurchaseFail.run();
                        onPurchaseFail = null;
                    }
                }
            }
        }
    }

}
