/*
 * Stand-in for Play Billing's AcknowledgePurchaseResponseListener: told how acknowledging went.
 */
package com.android.billingclient.api;

import androidx.annotation.NonNull;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult);
}
