/*
 * Stand-in for the Facebook SDK's GraphRequest, for the one request the app makes: the signed-in
 * user's profile (/me) with the fields it names. It is answered from the stand-in's test users, on
 * the main thread as the real request's callback is.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(@Nullable JSONObject object, @Nullable GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    @NonNull
    public static GraphRequest newMeRequest(@Nullable AccessToken accessToken,
                                            @Nullable GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    @NonNull
    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(@NonNull Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        GraphResponse response;
        if (accessToken == null || accessToken.isExpired()) {
            response = new GraphResponse(null, "An active access token must be used to query information about the current user.");
        } else {
            JSONObject profile = FacebookStandInActivity.profile(accessToken.getUserId(), parameters.getString("fields"));
            response = profile == null
                    ? new GraphResponse(null, "Unknown user: " + accessToken.getUserId())
                    : new GraphResponse(profile, null);
        }
        if (callback != null) {
            onMainThread(() -> callback.onCompleted(response.getJSONObject(), response));
        }
    }

    private static void onMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
