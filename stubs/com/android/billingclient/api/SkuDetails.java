/* Stand-in for the billing library's SkuDetails (com.android.billingclient.api): the SKU it details. */
package com.android.billingclient.api;

public class SkuDetails {
    final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }
}
