/*
 * Stand-in for Play Billing's SkuDetails: a product's price as the store lists it.
 */
package com.android.billingclient.api;

import androidx.annotation.NonNull;

/**
 * Unlike Play Billing's class, this can't be built from a JSON string and has no
 * getPriceAmountMicros() or getType(); those appear only in toString().
 */
public class SkuDetails {
    private final String sku;
    private final String type;
    private final String price;
    private final long priceAmountMicros;
    private final String priceCurrencyCode;

    SkuDetails(StoreCatalogue item, String type) {
        this.sku = item.sku;
        this.type = type;
        this.price = item.formattedPrice;
        this.priceAmountMicros = item.priceAmountMicros;
        this.priceCurrencyCode = item.priceCurrencyCode;
    }

    @NonNull
    public String getSku() {
        return sku;
    }

    @NonNull
    public String getPrice() {
        return price;
    }

    @NonNull
    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    @NonNull
    @Override
    public String toString() {
        return "SkuDetails: {\"productId\":\"" + sku + "\",\"type\":\"" + type + "\",\"price\":\"" + price
                + "\",\"price_amount_micros\":" + priceAmountMicros + ",\"price_currency_code\":\""
                + priceCurrencyCode + "\"}";
    }
}
