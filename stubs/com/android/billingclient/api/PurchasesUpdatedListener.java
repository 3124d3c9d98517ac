/*
 * Stand-in for Google Play Billing: told when a purchase flow ends.
 */
package com.android.billingclient.api;


import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
