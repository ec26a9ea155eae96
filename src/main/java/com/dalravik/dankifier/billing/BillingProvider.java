package com.dalravik.dankifier.billing;

/**
 * Gives access to the screen's BillingManager and whether the premium (ad removal) is purchased.
 */
public interface BillingProvider {
    BillingManager getBillingManager();

    boolean isMapPurchased();
}
