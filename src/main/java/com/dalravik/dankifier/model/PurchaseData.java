/*
 * Holds one purchase record whose fields Gson maps from the JSON keys named in each
 * @SerializedName, with a plain getter and setter per field and a toString that prints every
 * field; a key absent from the JSON leaves its field at the Java default (null, 0 or false).
 */
package com.dalravik.dankifier.model;

import com.google.gson.annotations.SerializedName;

public class PurchaseData {

    @SerializedName("productId")
    private String productId;

    @SerializedName("orderId")
    private String orderId;

    @SerializedName("purchaseToken")
    private String purchaseToken;

    @SerializedName("packageName")
    private String packageName;

    @SerializedName("purchaseTime")
    private long purchaseTime;

    @SerializedName("purchaseState")
    private int purchaseState;

    @SerializedName("autoRenewing")
    private boolean autoRenewing;

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setPurchaseTime(long purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPurchaseState(int purchaseState) {
        this.purchaseState = purchaseState;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public void setAutoRenewing(boolean autoRenewing) {
        this.autoRenewing = autoRenewing;
    }

    public boolean isAutoRenewing() {
        return autoRenewing;
    }

    @Override
    public String toString() {
        // Every value is wrapped in single quotes, numbers and booleans included, and a null
        // string field prints as the text null, so an output of purchaseState = '0' is the same
        // for a state of zero and for a missing key.
        return "PurchaseData{" +
                "purchaseToken = '" + purchaseToken + '\'' +
                ",productId = '" + productId + '\'' +
                ",orderId = '" + orderId + '\'' +
                ",purchaseTime = '" + purchaseTime + '\'' +
                ",packageName = '" + packageName + '\'' +
                ",purchaseState = '" + purchaseState + '\'' +
                ",autoRenewing = '" + autoRenewing + '\'' +
                "}";
    }
}
