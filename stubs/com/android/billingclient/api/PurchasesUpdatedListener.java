/*
 * Stand-in for Play Billing's PurchasesUpdatedListener: told how a purchase flow ended, with the
 * new purchases (null when there are none).
 */
package com.android.billingclient.api;

import androidx.annotation.NonNull;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(@NonNull BillingResult billingResult, List<Purchase> purchases);
}
