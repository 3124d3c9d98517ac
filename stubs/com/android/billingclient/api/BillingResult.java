/*
 * Stand-in for Google Play Billing: the response code of a store call.
 */
package com.android.billingclient.api;


public final class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
