/*
 * Stand-in for Google Play services' ConnectionResult: the connection error behind a Status,
 * read by the project only in its log lines.
 */
package com.google.android.gms.common;

import androidx.annotation.NonNull;

public final class ConnectionResult {
    public static final int SUCCESS = 0;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @NonNull
    @Override
    public String toString() {
        return "ConnectionResult{statusCode=" + errorCode + "}";
    }
}
