/*
 * Stand-in for the LINE SDK's LineApiResponse: the outcome of a LINE call, its data on success or
 * its error otherwise.
 */
package com.linecorp.linesdk;

import androidx.annotation.NonNull;

import java.util.NoSuchElementException;

/**
 * Throws only on failure, so a success built with null data returns null; the LINE SDK throws
 * whenever the data is null.
 */
public class LineApiResponse<R> {
    private final LineApiResponseCode responseCode;
    private final R responseData;
    private final LineApiError errorData;

    private LineApiResponse(LineApiResponseCode responseCode, R responseData, LineApiError errorData) {
        this.responseCode = responseCode;
        this.responseData = responseData;
        this.errorData = errorData;
    }

    @NonNull
    public static <R> LineApiResponse<R> createAsSuccess(R responseData) {
        return new LineApiResponse<>(LineApiResponseCode.SUCCESS, responseData, LineApiError.DEFAULT);
    }

    @NonNull
    public static <R> LineApiResponse<R> createAsError(@NonNull LineApiResponseCode code, @NonNull LineApiError error) {
        return new LineApiResponse<>(code, null, error);
    }

    public boolean isSuccess() {
        return responseCode == LineApiResponseCode.SUCCESS;
    }

    @NonNull
    public LineApiResponseCode getResponseCode() {
        return responseCode;
    }

    @NonNull
    public R getResponseData() {
        if (!isSuccess()) {
            throw new NoSuchElementException("response data is not present: " + responseCode);
        }
        return responseData;
    }

    @NonNull
    public LineApiError getErrorData() {
        return errorData;
    }
}
