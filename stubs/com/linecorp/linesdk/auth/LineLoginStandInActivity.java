/*
 * Stand-in for the LINE login screen that the login intent opens: it signs the test user in at
 * once, leaves the token and profile on the device for the channel, and returns the outcome as the
 * activity result. answer(context, request) does the same for a test (Robolectric does not run a
 * started activity), which then hands the result back to the caller.
 */
package com.linecorp.linesdk.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.StandInTokenStore;

import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

public class LineLoginStandInActivity extends Activity {
    /** The signed-in test user. */
    public static final String TEST_USER_ID = "U00000000000000000000000000000001";
    public static final String TEST_USER_DISPLAY_NAME = "Test Player";

    static final String ACTION_LOGIN = "com.linecorp.linesdk.stand_in.LOGIN";
    static final String EXTRA_CHANNEL_ID = "channel_id";
    static final String EXTRA_SCOPES = "scopes";
    static final String EXTRA_RESPONSE_CODE = "response_code";
    static final String EXTRA_HTTP_CODE = "http_code";
    static final String EXTRA_ERROR_MESSAGE = "error_message";

    private static final long TOKEN_LIFETIME_MS = TimeUnit.DAYS.toMillis(30);
    private static final char[] TOKEN_CHARS =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789".toCharArray();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, answer(this, getIntent()));
        finish();
    }

    /** Signs the test user in for the request's channel and returns the result intent. */
    @NonNull
    public static Intent answer(@NonNull Context context, @NonNull Intent request) {
        String channelId = request.getStringExtra(EXTRA_CHANNEL_ID);
        if (channelId == null) {
            return new Intent().putExtra(EXTRA_RESPONSE_CODE, LineApiResponseCode.INTERNAL_ERROR.name())
                    .putExtra(EXTRA_HTTP_CODE, 400)
                    .putExtra(EXTRA_ERROR_MESSAGE, "channel id is missing");
        }
        SecureRandom random = new SecureRandom();
        StringBuilder token = new StringBuilder();
        for (int i = 0; i < 64; i++) {
            token.append(TOKEN_CHARS[random.nextInt(TOKEN_CHARS.length)]);
        }
        StandInTokenStore.save(context, channelId,
                new LineAccessToken(token.toString(), System.currentTimeMillis() + TOKEN_LIFETIME_MS),
                new LineProfile(TEST_USER_ID, TEST_USER_DISPLAY_NAME));
        return new Intent().putExtra(EXTRA_RESPONSE_CODE, LineApiResponseCode.SUCCESS.name());
    }

    /** The result intent of a login the user backed out of. */
    @NonNull
    public static Intent cancelled() {
        return new Intent().putExtra(EXTRA_RESPONSE_CODE, LineApiResponseCode.CANCEL.name());
    }
}
