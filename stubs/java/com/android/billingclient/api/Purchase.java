/*
 * Part of the plain stand-in for the Play billing client (see BillingClient): a completed purchase.
 * Only a test makes one, for BillingClient.setPurchaseForTesting.
 */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class Purchase {

    private final String mProductId;
    private final String mPurchaseToken;
    private final long mPurchaseTime;

    public Purchase(String productId, String purchaseToken, long purchaseTime) {
        mProductId = productId;
        mPurchaseToken = purchaseToken;
        mPurchaseTime = purchaseTime;
    }

    public List<String> getProducts() {
        return Collections.singletonList(mProductId);
    }

    public String getPurchaseToken() {
        return mPurchaseToken;
    }

    public long getPurchaseTime() {
        return mPurchaseTime;
    }
}
