/*
 * Stand-in for the LINE SDK's LineLoginResult: how a LINE login ended, with the error on failure.
 */
package com.linecorp.linesdk.auth;

import androidx.annotation.NonNull;

import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;

public class LineLoginResult {
    private final LineApiResponseCode responseCode;
    private final LineApiError errorData;

    LineLoginResult(@NonNull LineApiResponseCode responseCode, @NonNull LineApiError errorData) {
        this.responseCode = responseCode;
        this.errorData = errorData;
    }

    @NonNull
    public LineApiResponseCode getResponseCode() {
        return responseCode;
    }

    @NonNull
    public LineApiError getErrorData() {
        return errorData;
    }
}
