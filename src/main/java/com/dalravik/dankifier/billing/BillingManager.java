/*
 * Keeps a billing client and gathers the purchases it reports. The constructor registers the
 * manager as the client's purchase listener and starts connecting. When setup answers OK, the
 * listener is told first; then the in-app purchases already owned go through onPurchasesUpdated
 * like any new purchase, which appends them and hands the whole list on. Any other setup code is
 * only logged, and it is kept for getBillingClientResponseCode.
 */
package com.dalravik.dankifier.billing;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponse;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Connects the billing client and keeps the purchases it reports. When the connection answers OK,
 * the listener hears of it and of the purchases already owned.
 */
public class BillingManager implements PurchasesUpdatedListener {
    private static final String TAG = "BillingManager";
    public final List<Purchase> purchaseArrayList = new ArrayList<>();
    private final Activity activity;
    private final BillingUpdatesListener updatesListener;
    private final BillingClient billingClient;
    /**
     * Stays SERVICE_DISCONNECTED until setup answers; after that it holds whatever code setup
     * gave, success or not.
     */
    private int billingClientResponseCode = BillingResponse.SERVICE_DISCONNECTED;

    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();

        void onConsumeFinished(String token, @BillingResponse int result);

        void onPurchasesUpdated(List<Purchase> purchases);
    }

    public BillingManager(Activity activity, final BillingUpdatesListener updatesListener) {
        this.activity = activity;
        this.updatesListener = updatesListener;
        billingClient = BillingClient.newBuilder(activity).setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                billingClientResponseCode = responseCode;
                if (responseCode == BillingResponse.OK) {
                    updatesListener.onBillingClientSetupFinished();
                    // Setup is announced before the owned purchases are delivered, so the listener
                    // sees setup finished first.
                    onPurchasesUpdated(responseCode, billingClient.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList());
                } else {
                    Log.w(TAG, "Billing setup finished with response code: " + responseCode);
                }
            }
        });
    }

    public int getBillingClientResponseCode() {
        return billingClientResponseCode;
    }

    public void querySkuDetailsAsync(@BillingClient.SkuType String itemType, List<String> skuList,
                                     SkuDetailsResponseListener listener) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(itemType).build();
        // The SKU details reach the caller's listener later, not through BillingUpdatesListener.
        billingClient.querySkuDetailsAsync(params, listener);
    }

    public void initiatePurchaseFlow(String skuId, @BillingClient.SkuType String billingType) {
        BillingFlowParams params = BillingFlowParams.newBuilder().setSku(skuId).setType(billingType).build();
        // Shows the purchase flow over the given activity; its outcome comes back through
        // onPurchasesUpdated, because the client was built with this manager as its listener.
        billingClient.launchBillingFlow(activity, params);
    }

    @Override
    public void onPurchasesUpdated(int resultCode, List<Purchase> purchases) {
        if (resultCode == BillingResponse.OK) {
            // Appends to the kept list, so on success the listener receives every purchase
            // gathered since construction, not only this batch.
            purchaseArrayList.addAll(purchases);
            updatesListener.onPurchasesUpdated(purchaseArrayList);
        } else {
            Log.w(TAG, "onPurchasesUpdated() got response code: " + resultCode);
        }
    }
}
