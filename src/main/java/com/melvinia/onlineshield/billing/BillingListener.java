package com.melvinia.onlineshield.billing;

import com.android.billingclient.api.ProductDetails;

/**
 * Receives the product picked in PurchaseDialog.
 */
public interface BillingListener {
    void purchaseItem(ProductDetails productDetails);
}
