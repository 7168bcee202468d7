/*
 * Part of the plain stand-in for the Play billing client (see BillingClient).
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    /** purchases is null when the purchase did not complete. */
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
