/*
 * Part of the plain stand-in for the Play billing client (see BillingClient): the outcome of a call.
 */
package com.android.billingclient.api;

public final class BillingResult {

    private final int mResponseCode;

    BillingResult(int responseCode) {
        mResponseCode = responseCode;
    }

    /** One of BillingClient.BillingResponseCode. */
    public int getResponseCode() {
        return mResponseCode;
    }
}
