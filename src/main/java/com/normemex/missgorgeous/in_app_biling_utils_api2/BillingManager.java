/*
 * Wraps the Play Billing client for subscription purchases. The constructor builds the client with
 * pending purchases enabled and starts connecting at once. When setup succeeds, the manager marks
 * itself connected, queries subscription details for the given product ids, caches them by id and
 * then tells the status listener it is configured. buySubscription launches a purchase only for an
 * id in that cache. It keeps the caller's BuyingListener until onPurchasesUpdated reports one
 * result and clears it. The connection flag, the cache and the pending listener are the state
 * these callbacks share.
 */
package com.normemex.missgorgeous.in_app_biling_utils_api2;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.HashMap;
import java.util.List;

public class BillingManager implements PurchasesUpdatedListener {

    private static final String LOG_TAG = "BillingManager";
    private final BillingClient billingClient;
    private final BillingStatusListener statusListener;
    /**
     * Set only by the setup and disconnect callbacks; purchases and detail queries are refused
     * while it is false.
     */
    private Boolean isConnected = false;
    /**
     * Holds at most one pending purchase listener. A new launched purchase replaces it, and each
     * reported result clears it.
     */
    private BuyingListener buyingListener = null;
    /**
     * Maps product id to details, filled by the detail query. Buying an id that is not here fails
     * with Invalid Sku.
     */
    private HashMap<String, SkuDetails> skuDetailsMap = new HashMap<>();


    public BillingManager(Activity activity, List<String> skuList, BillingStatusListener statusListener) {
        // The manager itself is the purchases listener, so every purchase result arrives in
        // onPurchasesUpdated.
        this.billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        this.statusListener = statusListener;
        startConnection(skuList);
    }

    private void startConnection(final List<String> skuList) {
        final BillingStatusListener statusListener = this.statusListener;
        this.billingClient.startConnection(new BillingClientStateListener() {

            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.d(LOG_TAG, "onBillingSetupFinished: " + billingResult.getResponseCode());
                // 0 is BillingResponseCode.OK. On any other code isConnected stays false and
                // onConfigured is never called.
                if (billingResult.getResponseCode() == 0) {
                    isConnected = true;
                    chekcAvalibaleSubscribtionSkus(skuList);
                }
            }

            public void onBillingServiceDisconnected() {
                Log.d(LOG_TAG, "onBillingServiceDisconnected: ");
                // Only the flag is reset and no reconnect is started here, so later purchases
                // report NotConnected.
                isConnected = false;
                statusListener.onDisconnected();
            }
        });
    }

    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        Log.d(LOG_TAG, "onPurchasesUpdated: " + billingResult.getResponseCode());
        int responseCode = billingResult.getResponseCode();
        // OK with a list reports each purchase, but only the first one reaches the listener
        // because reporting clears it. OK with a null list falls to the else branch and reports
        // Error code 0.
        if (responseCode == 0 && list != null) {
            for (Purchase purchase : list) {
                handleSuccessPurchase(purchase);
            }
        } else {
            // response code 1 means the user canceled; no error is reported then
            if (responseCode != 1) {
                handleErrorPurchase("Error code " + responseCode);
            }
            Log.i(LOG_TAG, "onPurchasesUpdated: error = " + responseCode);
        }
    }

    private void handleErrorPurchase(String error) {
        // Copying the field to a local first lets the listener run before the field is cleared, so
        // it gets at most one result.
        BuyingListener listener = this.buyingListener;
        if (listener != null) {
            listener.onError(error);
            this.buyingListener = null;
        }
    }

    private void handleSuccessPurchase(Purchase purchase) {
        BuyingListener listener = this.buyingListener;
        if (listener != null) {
            listener.onSuccess(purchase);
            this.buyingListener = null;
        }
    }

    /**
     * Does nothing until connected. The type subs limits the query to subscriptions.
     */
    public void chekcAvalibaleSubscribtionSkus(List<String> skuList) {
        Log.d(LOG_TAG, "chekcAvalibaleSubscribtionSkus: ");
        if (this.isConnected) {
            SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType("subs").build();
            this.billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {

                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                    Log.d(LOG_TAG, "onSkuDetailsResponse: " + billingResult.getResponseCode());
                    if (billingResult.getResponseCode() == 0) {
                        // Details for the same id overwrite the earlier entry; ids the store does
                        // not return are simply absent.
                        for (SkuDetails details : list) {
                            skuDetailsMap.put(details.getSku(), details);
                        }
                    }
                    // Called whether or not the query succeeded, so being configured does not mean
                    // the cache has entries.
                    statusListener.onConfigured();
                }
            });
        }
    }

    /**
     * Failures are reported at once on the given listener without storing it; only a launched flow
     * stores the listener for onPurchasesUpdated.
     */
    public void buySubscription(Activity activity, String sku, BuyingListener buyingListener) {
        Log.d(LOG_TAG, "buySubscription: ");
        if (!this.isConnected) {
            buyingListener.onError("NotConnected");
            return;
        }
        SkuDetails skuDetails = this.skuDetailsMap.get(sku);
        if (skuDetails != null) {
            this.buyingListener = buyingListener;
            BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
            this.billingClient.launchBillingFlow(activity, params);
            return;
        }
        buyingListener.onError("Invalid Sku");
    }

    public void acknowledgePurchase(Purchase purchase) {
        // 1 is Purchase.PurchaseState.PURCHASED, so pending or already acknowledged purchases are
        // skipped. The result is only logged, and callers are not told whether acknowledgement
        // worked.
        if (purchase.getPurchaseState() == 1 && !purchase.isAcknowledged()) {
            AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
            this.billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {

                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    Log.d(LOG_TAG, "onAcknowledgePurchaseResponse: " + billingResult.getResponseCode());
                }
            });
        }
    }
}
