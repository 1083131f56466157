/*
 * Stand-in for the LINE SDK's LineApiClient: answers from the token and profile the login left on
 * the device for its channel (no LINE server is asked). A missing or expired token answers as the
 * server would, with HTTP 401.
 */
package com.linecorp.linesdk.api;

import android.content.Context;

import androidx.annotation.NonNull;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponse;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.StandInTokenStore;

public class LineApiClient {
    private final Context context;
    private final String channelId;

    LineApiClient(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
    }

    /**
     * Gives the stored token, where the LINE SDK's verifyToken gives a LineCredential with the
     * token and its scopes.
     */
    @NonNull
    public LineApiResponse<LineAccessToken> verifyToken() {
        LineAccessToken token = StandInTokenStore.token(context, channelId);
        if (token == null || token.getExpiresAtMillis() <= System.currentTimeMillis()) {
            return unauthorized();
        }
        return LineApiResponse.createAsSuccess(token);
    }

    @NonNull
    public LineApiResponse<LineAccessToken> getCurrentAccessToken() {
        LineAccessToken token = StandInTokenStore.token(context, channelId);
        if (token == null) {
            return LineApiResponse.createAsError(LineApiResponseCode.INTERNAL_ERROR,
                    new LineApiError(-1, "access token is null"));
        }
        return LineApiResponse.createAsSuccess(token);
    }

    @NonNull
    public LineApiResponse<LineProfile> getProfile() {
        if (!verifyToken().isSuccess()) {
            return unauthorized();
        }
        LineProfile profile = StandInTokenStore.profile(context, channelId);
        return profile == null ? unauthorized() : LineApiResponse.createAsSuccess(profile);
    }

    /**
     * Always succeeds; the LINE SDK errs without a stored token and revokes it on its server
     * before clearing.
     */
    @NonNull
    public LineApiResponse<?> logout() {
        StandInTokenStore.clear(context, channelId);
        return LineApiResponse.createAsSuccess(null);
    }

    private static <R> LineApiResponse<R> unauthorized() {
        return LineApiResponse.createAsError(LineApiResponseCode.SERVER_ERROR, new LineApiError(401, "invalid access token"));
    }
}
