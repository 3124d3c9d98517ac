/*
 * Stand-in for Google Play Billing: a product the store sells.
 */
package com.android.billingclient.api;


public final class SkuDetails {
    private final String sku;

    /**
     * Holds only the id; Play Billing parses price and title from JSON.
     */
    SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
