/* Stand-in for the billing library's SkuDetailsParams (com.android.billingclient.api). */
package com.android.billingclient.api;

import java.util.List;

public class SkuDetailsParams {
    List<String> skusList;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final SkuDetailsParams params = new SkuDetailsParams();

        public Builder setSkusList(List<String> skusList) {
            params.skusList = skusList;
            return this;
        }

        /** The stand-in store sells in-app items alone, so the type changes nothing. */
        public Builder setType(@BillingClient.SkuType String type) {
            return this;
        }

        public SkuDetailsParams build() {
            return params;
        }
    }
}
