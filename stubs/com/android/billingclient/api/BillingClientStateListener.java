/* Stand-in for the billing library's BillingClientStateListener (com.android.billingclient.api). */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(@BillingClient.BillingResponse int responseCode);
}
