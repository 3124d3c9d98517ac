/*
 * Stand-in for Google Play Billing: a purchase. Only a test's own call makes one (see BillingClient).
 */
package com.android.billingclient.api;


import java.util.ArrayList;
import java.util.Collections;

public final class Purchase {
    private final String sku;
    private final String purchaseToken;
    private final int purchaseState;
    private boolean acknowledged;

    /**
     * Takes its fields directly; Play Billing builds a purchase from its JSON and signature.
     */
    public Purchase(String sku, String purchaseToken, int purchaseState) {
        this.sku = sku;
        this.purchaseToken = purchaseToken;
        this.purchaseState = purchaseState;
    }

    public ArrayList<String> getSkus() {
        return new ArrayList<>(Collections.singletonList(sku));
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    void acknowledge() {
        acknowledged = true;
    }

    public interface PurchaseState {
        int PURCHASED = 1;
        int PENDING = 2;
    }
}
