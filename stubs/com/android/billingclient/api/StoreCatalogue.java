/*
 * Stand-in part of Play Billing: the store's catalogue. Any sku that carries a number is a one-time
 * product whose price is that number (its last one, e.g. "gems_0.99" costs 0.99, "pack60" 60), in
 * the currency of the device's locale (as the store prices for the user's country); a sku without
 * a number is not in the catalogue. Nothing is fetched.
 */
package com.android.billingclient.api;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class StoreCatalogue {
    private static final Pattern NUMBER = Pattern.compile("\\d+(\\.\\d+)?");

    final String sku;
    final String title;
    final long priceAmountMicros;
    final String priceCurrencyCode;
    final String formattedPrice;

    private StoreCatalogue(String sku, BigDecimal price, Currency currency, Locale locale) {
        this.sku = sku;
        this.title = sku;
        this.priceAmountMicros = price.movePointRight(6).longValue();
        this.priceCurrencyCode = currency.getCurrencyCode();
        NumberFormat format = NumberFormat.getCurrencyInstance(locale);
        format.setCurrency(currency);
        this.formattedPrice = format.format(price);
    }

    /** The catalogue entry for a sku, or null when the store has no such product. */
    static StoreCatalogue find(String sku) {
        if (sku == null) {
            return null;
        }
        Matcher m = NUMBER.matcher(sku);
        String last = null;
        while (m.find()) {
            last = m.group();
        }
        if (last == null) {
            return null;
        }
        Locale locale = Locale.getDefault();
        Currency currency;
        try {
            currency = Currency.getInstance(locale);
        } catch (IllegalArgumentException e) {
            currency = null;
        }
        if (currency == null) {
            currency = Currency.getInstance("USD");
        }
        return new StoreCatalogue(sku, new BigDecimal(last), currency, locale);
    }
}
