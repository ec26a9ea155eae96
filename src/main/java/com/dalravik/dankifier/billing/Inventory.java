package com.dalravik.dankifier.billing;

/**
 * The in-app items that the billing service reported as owned. The screens only check that the
 * query succeeded, so it holds no items.
 */
public class Inventory {
}
