/*
 * Stand-in for Play Billing's ConsumeResponseListener: told how consuming a purchase token went.
 */
package com.android.billingclient.api;

import androidx.annotation.NonNull;

public interface ConsumeResponseListener {
    void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String purchaseToken);
}
