/*
 * Stand-in for Play Billing's ProductDetails: a product and, for a one-time product, its offer
 * (price and currency).
 */
package com.android.billingclient.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * This stub keeps only the product id and the one-time offer. Play Billing's class also has
 * getProductType(), getTitle(), getName() and subscription offer details.
 */
public final class ProductDetails {
    private final String productId;
    private final String productType;
    private final OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails;

    ProductDetails(StoreCatalogue item, String productType) {
        this.productId = item.sku;
        this.productType = productType;
        this.oneTimePurchaseOfferDetails = BillingClient.ProductType.INAPP.equals(productType)
                ? new OneTimePurchaseOfferDetails(item) : null;
    }

    @NonNull
    public String getProductId() {
        return productId;
    }

    @Nullable
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return oneTimePurchaseOfferDetails;
    }

    @NonNull
    @Override
    public String toString() {
        return "ProductDetails{productId='" + productId + "', productType='" + productType
                + "', oneTimePurchaseOfferDetails=" + oneTimePurchaseOfferDetails + "}";
    }

    /**
     * Unlike Play Billing's class, this one has no getPriceAmountMicros(); the micros appear only
     * in toString().
     */
    public static final class OneTimePurchaseOfferDetails {
        private final String formattedPrice;
        private final long priceAmountMicros;
        private final String priceCurrencyCode;

        OneTimePurchaseOfferDetails(StoreCatalogue item) {
            this.formattedPrice = item.formattedPrice;
            this.priceAmountMicros = item.priceAmountMicros;
            this.priceCurrencyCode = item.priceCurrencyCode;
        }

        @NonNull
        public String getFormattedPrice() {
            return formattedPrice;
        }

        @NonNull
        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }

        @NonNull
        @Override
        public String toString() {
            return "{formattedPrice='" + formattedPrice + "', priceAmountMicros=" + priceAmountMicros
                    + ", priceCurrencyCode='" + priceCurrencyCode + "'}";
        }
    }
}
