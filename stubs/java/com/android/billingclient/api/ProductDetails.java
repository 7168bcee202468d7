/*
 * Part of the plain stand-in for the Play billing client (see BillingClient): a subscription
 * product as read from products.properties, with one offer of one pricing phase.
 */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public final class ProductDetails {

    private final String mTitle;
    private final String mDescription;
    private final List<SubscriptionOfferDetails> mOffers;

    ProductDetails(String title, String description, String formattedPrice) {
        mTitle = title;
        mDescription = description;
        // Every product here has exactly one offer with exactly one pricing phase. The library's
        // ProductDetails lists the offers the store sends, and its getSubscriptionOfferDetails
        // gives null for a product that is not a subscription.
        mOffers = Collections.singletonList(new SubscriptionOfferDetails(formattedPrice));
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return mOffers;
    }

    public static final class SubscriptionOfferDetails {

        private final PricingPhases mPricingPhases;

        SubscriptionOfferDetails(String formattedPrice) {
            mPricingPhases = new PricingPhases(formattedPrice);
        }

        public PricingPhases getPricingPhases() {
            return mPricingPhases;
        }
    }

    public static final class PricingPhases {

        private final List<PricingPhase> mPhases;

        PricingPhases(String formattedPrice) {
            mPhases = Collections.singletonList(new PricingPhase(formattedPrice));
        }

        public List<PricingPhase> getPricingPhaseList() {
            return mPhases;
        }
    }

    public static final class PricingPhase {

        private final String mFormattedPrice;

        PricingPhase(String formattedPrice) {
            mFormattedPrice = formattedPrice;
        }

        public String getFormattedPrice() {
            return mFormattedPrice;
        }
    }
}
