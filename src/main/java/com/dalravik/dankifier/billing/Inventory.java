package com.dalravik.dankifier.billing;

import java.util.List;

/**
 * The in-app items that the billing service reported as owned.
 */
public class Inventory {
    final List<String> ownedSkus;

    Inventory(List<String> ownedSkus) {
        this.ownedSkus = ownedSkus;
    }
}
