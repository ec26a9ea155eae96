/* Stand-in for the billing library's SkuDetails (com.android.billingclient.api): one per SKU asked. */
package com.android.billingclient.api;

public class SkuDetails {
}
