/*
 * Stand-in part of the LINE SDK: where the signed-in user's token and profile are kept for a
 * channel (the app's preferences), written by the login screen and read by LineApiClient, as the
 * real SDK keeps them on the device.
 */
package com.linecorp.linesdk;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class StandInTokenStore {
    private static final String KEY_TOKEN = "access_token";
    private static final String KEY_EXPIRES = "expires_at";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_DISPLAY_NAME = "display_name";

    private StandInTokenStore() {
    }

    public static void save(@NonNull Context context, @NonNull String channelId,
                            @NonNull LineAccessToken token, @NonNull LineProfile profile) {
        prefs(context, channelId).edit()
                .putString(KEY_TOKEN, token.getTokenString())
                .putLong(KEY_EXPIRES, token.getExpiresAtMillis())
                .putString(KEY_USER_ID, profile.getUserId())
                .putString(KEY_DISPLAY_NAME, profile.getDisplayName())
                .commit();
    }

    @Nullable
    public static LineAccessToken token(@NonNull Context context, @NonNull String channelId) {
        SharedPreferences prefs = prefs(context, channelId);
        String token = prefs.getString(KEY_TOKEN, null);
        return token == null ? null : new LineAccessToken(token, prefs.getLong(KEY_EXPIRES, 0L));
    }

    @Nullable
    public static LineProfile profile(@NonNull Context context, @NonNull String channelId) {
        SharedPreferences prefs = prefs(context, channelId);
        String userId = prefs.getString(KEY_USER_ID, null);
        return userId == null ? null : new LineProfile(userId, prefs.getString(KEY_DISPLAY_NAME, ""));
    }

    public static void clear(@NonNull Context context, @NonNull String channelId) {
        prefs(context, channelId).edit().clear().commit();
    }

    private static SharedPreferences prefs(Context context, String channelId) {
        return context.getApplicationContext().getSharedPreferences("linesdk_stand_in_" + channelId, Context.MODE_PRIVATE);
    }
}
