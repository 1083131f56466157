/*
 * Stand-in for the LINE SDK's LineAccessToken: the token string and when it expires.
 */
package com.linecorp.linesdk;

import androidx.annotation.NonNull;

public class LineAccessToken {
    private final String tokenString;
    private final long expiresAtMillis;

    public LineAccessToken(@NonNull String tokenString, long expiresAtMillis) {
        this.tokenString = tokenString;
        this.expiresAtMillis = expiresAtMillis;
    }

    @NonNull
    public String getTokenString() {
        return tokenString;
    }

    public long getExpiresAtMillis() {
        return expiresAtMillis;
    }
}
