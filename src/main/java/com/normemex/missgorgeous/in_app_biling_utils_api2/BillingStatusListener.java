/*
 * Callbacks from BillingManager about the billing connection being set up or lost.
 */
package com.normemex.missgorgeous.in_app_biling_utils_api2;

public interface BillingStatusListener {
    void onConfigured();

    void onDisconnected();
}
