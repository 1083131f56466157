/*
 * Stand-in for the LINE SDK's LineLoginApi: the login intent (answered by LineLoginStandInActivity,
 * which leaves the token on the device for the channel) and the reading of its result intent.
 */
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.Scope;

import java.util.ArrayList;

public final class LineLoginApi {
    private LineLoginApi() {
    }

    @NonNull
    public static Intent getLoginIntent(@NonNull Context context, @NonNull String channelId,
                                        @NonNull LineAuthenticationParams params) {
        ArrayList<String> scopes = new ArrayList<>();
        for (Scope scope : params.getScopes()) {
            scopes.add(scope.getCode());
        }
        return new Intent(context, LineLoginStandInActivity.class)
                .setAction(LineLoginStandInActivity.ACTION_LOGIN)
                .putExtra(LineLoginStandInActivity.EXTRA_CHANNEL_ID, channelId)
                .putStringArrayListExtra(LineLoginStandInActivity.EXTRA_SCOPES, scopes);
    }

    @NonNull
    public static LineLoginResult getLoginResultFromIntent(@Nullable Intent data) {
        if (data == null) {
            return new LineLoginResult(LineApiResponseCode.INTERNAL_ERROR, new LineApiError(-1, "Callback intent is null"));
        }
        String code = data.getStringExtra(LineLoginStandInActivity.EXTRA_RESPONSE_CODE);
        if (code == null) {
            return new LineLoginResult(LineApiResponseCode.INTERNAL_ERROR, new LineApiError(-1, "No login result in the intent"));
        }
        LineApiResponseCode responseCode = LineApiResponseCode.valueOf(code);
        // A success carries no token or profile here, so read them through LineApiClient; the LINE
        // SDK's result holds them itself.
        if (responseCode == LineApiResponseCode.SUCCESS || responseCode == LineApiResponseCode.CANCEL) {
            return new LineLoginResult(responseCode, LineApiError.DEFAULT);
        }
        return new LineLoginResult(responseCode, new LineApiError(
                data.getIntExtra(LineLoginStandInActivity.EXTRA_HTTP_CODE, -1),
                data.getStringExtra(LineLoginStandInActivity.EXTRA_ERROR_MESSAGE)));
    }
}
