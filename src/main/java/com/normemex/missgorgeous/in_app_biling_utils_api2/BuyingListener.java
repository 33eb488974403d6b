/*
 * Receives the single outcome of one BillingManager subscription purchase.
 */
package com.normemex.missgorgeous.in_app_biling_utils_api2;

import com.android.billingclient.api.Purchase;

public interface BuyingListener {
    void onError(String error);

    void onSuccess(Purchase purchase);
}
