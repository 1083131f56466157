/*
 * Stand-in for Google Play services' Status (com.google.android.gms.common.api): the code and
 * message of a call's outcome, 0 meaning success.
 */
package com.google.android.gms.common.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;

public final class Status {
    private final int statusCode;
    private final String statusMessage;

    public Status(int statusCode, @Nullable String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    public boolean isSuccess() {
        return statusCode <= 0;
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Nullable
    public String getStatusMessage() {
        return statusMessage;
    }

    /** The failure as a connection result (null when the call succeeded). */
    @Nullable
    public ConnectionResult getConnectionResult() {
        return isSuccess() ? null : new ConnectionResult(statusCode);
    }

    @NonNull
    @Override
    public String toString() {
        return "Status{statusCode=" + statusCode + ", statusMessage=" + statusMessage + "}";
    }
}
