/*
 * Stand-in for Play Billing's Purchase: a bought product as the store holds it until consumed
 * (order id, token, products, package, state, account identifiers, acknowledgement).
 */
package com.android.billingclient.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.List;

public class Purchase {
    private final String orderId;
    private final String packageName;
    private final List<String> products;
    private final long purchaseTime;
    private final String purchaseToken;
    private final AccountIdentifiers accountIdentifiers;
    private volatile boolean acknowledged;

    Purchase(String orderId, String packageName, String product, long purchaseTime, String purchaseToken,
             AccountIdentifiers accountIdentifiers) {
        this.orderId = orderId;
        this.packageName = packageName;
        this.products = Collections.singletonList(product);
        this.purchaseTime = purchaseTime;
        this.purchaseToken = purchaseToken;
        this.accountIdentifiers = accountIdentifiers;
    }

    @Nullable
    public String getOrderId() {
        return orderId;
    }

    @NonNull
    public String getPackageName() {
        return packageName;
    }

    @NonNull
    public List<String> getProducts() {
        return products;
    }

    @NonNull
    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int getPurchaseState() {
        // This stub always reports PURCHASED (1). The real Purchase reads the state from the
        // store's data, so it can also report a pending or unspecified purchase.
        return PurchaseState.PURCHASED;
    }

    @Nullable
    public AccountIdentifiers getAccountIdentifiers() {
        return accountIdentifiers;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    void acknowledge() {
        acknowledged = true;
    }

    @NonNull
    @Override
    public String toString() {
        return "Purchase. Json: {\"orderId\":\"" + orderId + "\",\"packageName\":\"" + packageName
                + "\",\"productId\":\"" + products.get(0) + "\",\"purchaseTime\":" + purchaseTime
                + ",\"purchaseState\":" + getPurchaseState() + ",\"purchaseToken\":\"" + purchaseToken
                + "\",\"obfuscatedAccountId\":\"" + (accountIdentifiers == null ? null : accountIdentifiers.getObfuscatedAccountId())
                + "\",\"obfuscatedProfileId\":\"" + (accountIdentifiers == null ? null : accountIdentifiers.getObfuscatedProfileId())
                + "\",\"acknowledged\":" + acknowledged + "}";
    }

    public static final class PurchaseState {
        public static final int PURCHASED = 1;

        private PurchaseState() {
        }
    }
}
