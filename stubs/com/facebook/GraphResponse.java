/*
 * Stand-in for the Facebook SDK's GraphResponse: the JSON answer of a graph request, or its error.
 */
package com.facebook;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject jsonObject;
    private final String errorMessage;

    GraphResponse(@Nullable JSONObject jsonObject, @Nullable String errorMessage) {
        this.jsonObject = jsonObject;
        this.errorMessage = errorMessage;
    }

    @Nullable
    public JSONObject getJSONObject() {
        return jsonObject;
    }

    @NonNull
    @Override
    public String toString() {
        return "{Response: responseCode: " + (errorMessage == null ? 200 : 400)
                + ", graphObject: " + jsonObject + ", error: " + errorMessage + "}";
    }
}
