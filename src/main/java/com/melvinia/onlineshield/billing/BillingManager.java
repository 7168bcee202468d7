package com.melvinia.onlineshield.billing;

import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.melvinia.onlineshield.R;
import com.melvinia.onlineshield.communication.RequestFactory;
import com.melvinia.onlineshield.main.MainActivity2;
import com.melvinia.onlineshield.ui.dialogs.PurchaseDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Buys premium through the billing client: lists the subscription products in PurchaseDialog,
 * launches the purchase of the picked one, and hands a completed purchase to the server, which
 * extends the licence (the reply reaches ApiData as request type 6).
 */
public class BillingManager implements BillingListener, PurchasesUpdatedListener {

    private final MainActivity2 mActivity;
    private final BillingClient mBillingClient;

    public BillingManager(MainActivity2 activity) {
        mActivity = activity;
        mBillingClient = BillingClient.newBuilder(activity).setListener(this).build();
    }

    /**
     * Asks for the details of the products in R.array.subscription_products and shows them in
     * PurchaseDialog.
     */
    public void initiateBuySequence() {
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String productId : mActivity.getResources().getStringArray(R.array.subscription_products)) {
            products.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build());
        }
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(products)
                .build();
        mBillingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> details) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    PurchaseDialog.showDialog(mActivity.getFragmentManager(),
                            details.toArray(new ProductDetails[0]), BillingManager.this);
                }
            }
        });
    }

    @Override
    public void purchaseItem(ProductDetails productDetails) {
        List<BillingFlowParams.ProductDetailsParams> productList = new ArrayList<>();
        productList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails)
                .build());
        mBillingClient.launchBillingFlow(mActivity, BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productList)
                .build());
    }

    /**
     * Each completed purchase is sent to the server with its sku, token and time. Anything else
     * only tells the user that the purchase did not complete.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            Toast.makeText(mActivity, R.string.purchase_not_completed, Toast.LENGTH_LONG).show();
            return;
        }
        for (Purchase purchase : purchases) {
            mActivity.startApiRequest(RequestFactory.extendLicense(mActivity.mPrefs.getClientUuid(),
                    purchase.getProducts().get(0), purchase.getPurchaseToken(), purchase.getPurchaseTime()));
        }
    }
}
