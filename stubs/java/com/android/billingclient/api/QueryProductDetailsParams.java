/*
 * Part of the plain stand-in for the Play billing client (see BillingClient): which products to
 * ask about.
 */
package com.android.billingclient.api;

import java.util.List;

public final class QueryProductDetailsParams {

    final List<Product> mProducts;

    private QueryProductDetailsParams(List<Product> products) {
        mProducts = products;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {

        private List<Product> mProducts;

        private Builder() {
        }

        public Builder setProductList(List<Product> products) {
            mProducts = products;
            return this;
        }

        public QueryProductDetailsParams build() {
            return new QueryProductDetailsParams(mProducts);
        }
    }

    public static final class Product {

        final String mProductId;

        private Product(String productId) {
            mProductId = productId;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {

            private String mProductId;

            private Builder() {
            }

            public Builder setProductId(String productId) {
                mProductId = productId;
                return this;
            }

            /** One of BillingClient.ProductType; the stand-in knows subscriptions only. */
            public Builder setProductType(String productType) {
                // The type is dropped here, so every product is asked about alike. The library's
                // Product keeps the type and sends it to the store with the query.
                return this;
            }

            public Product build() {
                return new Product(mProductId);
            }
        }
    }
}
