package com.dalravik.dankifier.billing;

/**
 * One row of SKU details. The screens only type the lists they build with it.
 */
public class SkuRowData {
}
