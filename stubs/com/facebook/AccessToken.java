/*
 * Stand-in for the Facebook SDK's AccessToken: a signed-in user's token with its user id and expiry.
 * The current token is kept in the app's preferences, as the real SDK caches it, so it survives a
 * restart until logout or expiry.
 */
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {
    private static final String PREFS = "facebook_access_token_stand_in";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_EXPIRES = "expires";
    private static final String KEY_PERMISSIONS = "permissions";

    private final String token;
    private final String userId;
    private final Date expires;
    private final Set<String> permissions;

    public AccessToken(@NonNull String token, @NonNull String userId, @NonNull Date expires,
                       @Nullable Collection<String> permissions) {
        this.token = token;
        this.userId = userId;
        this.expires = new Date(expires.getTime());
        this.permissions = permissions == null ? Collections.emptySet()
                : Collections.unmodifiableSet(new HashSet<>(permissions));
    }

    @NonNull
    public String getToken() {
        return token;
    }

    @NonNull
    public String getUserId() {
        return userId;
    }

    @NonNull
    public Date getExpires() {
        return new Date(expires.getTime());
    }

    @NonNull
    public Set<String> getPermissions() {
        return permissions;
    }

    public boolean isExpired() {
        return new Date().after(expires);
    }

    /**
     * Builds a fresh token from the preferences on each call, where the real SDK returns the one
     * it keeps in memory.
     */
    @Nullable
    public static AccessToken getCurrentAccessToken() {
        SharedPreferences prefs = prefs();
        String token = prefs.getString(KEY_TOKEN, null);
        String userId = prefs.getString(KEY_USER_ID, null);
        if (token == null || userId == null) {
            return null;
        }
        String permissions = prefs.getString(KEY_PERMISSIONS, "");
        return new AccessToken(token, userId, new Date(prefs.getLong(KEY_EXPIRES, 0L)),
                permissions.isEmpty() ? null : Arrays.asList(permissions.split(",")));
    }

    /**
     * Only writes the preferences; the real SDK also notifies its token trackers of the change.
     */
    public static void setCurrentAccessToken(@Nullable AccessToken accessToken) {
        SharedPreferences.Editor editor = prefs().edit();
        if (accessToken == null) {
            editor.clear();
        } else {
            editor.putString(KEY_TOKEN, accessToken.token)
                    .putString(KEY_USER_ID, accessToken.userId)
                    .putLong(KEY_EXPIRES, accessToken.expires.getTime())
                    .putString(KEY_PERMISSIONS, String.join(",", accessToken.permissions));
        }
        editor.commit();
    }

    private static SharedPreferences prefs() {
        return FacebookSdk.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Prints the token itself, which the real SDK hides unless token logging is on.
     */
    @NonNull
    @Override
    public String toString() {
        return "{AccessToken token:" + token + " userId:" + userId + " expires:" + expires + "}";
    }
}
