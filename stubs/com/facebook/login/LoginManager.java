/*
 * Stand-in for the Facebook SDK's LoginManager. Login starts the login screen for a result
 * (FacebookStandInActivity, REQUEST_LOGIN); the result, passed by the app to its CallbackManager,
 * makes the token current and reaches the registered FacebookCallback.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.AccessToken;
import com.facebook.ActivityResultCallbacks;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookStandInActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * Needs the manager that CallbackManager.Factory makes; any other fails the cast with
     * ClassCastException, where the real SDK throws a FacebookException.
     */
    public void registerCallback(@NonNull CallbackManager callbackManager,
                                 @NonNull FacebookCallback<LoginResult> callback) {
        ((ActivityResultCallbacks) callbackManager).register(FacebookStandInActivity.REQUEST_LOGIN,
                (resultCode, data) -> onLoginResult(resultCode, data, callback));
    }

    public void logInWithReadPermissions(@NonNull Activity activity, @Nullable Collection<String> permissions) {
        Intent intent = new Intent(activity, FacebookStandInActivity.class)
                .setAction(FacebookStandInActivity.ACTION_LOGIN)
                .putStringArrayListExtra(FacebookStandInActivity.EXTRA_PERMISSIONS,
                        permissions == null ? new ArrayList<>() : new ArrayList<>(permissions));
        activity.startActivityForResult(intent, FacebookStandInActivity.REQUEST_LOGIN);
    }

    public void logOut() {
        // Only clears the token; the real logOut also clears the current Profile.
        AccessToken.setCurrentAccessToken(null);
    }

    private static void onLoginResult(int resultCode, @Nullable Intent data, FacebookCallback<LoginResult> callback) {
        if (data != null && FacebookStandInActivity.ACTION_LOGIN.equals(data.getAction())) {
            data = FacebookStandInActivity.answer(data);
        }
        if (data != null && data.hasExtra(FacebookStandInActivity.EXTRA_ERROR)) {
            callback.onError(new FacebookException(data.getStringExtra(FacebookStandInActivity.EXTRA_ERROR)));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else if (resultCode != Activity.RESULT_OK || data == null
                || data.getStringExtra(FacebookStandInActivity.EXTRA_TOKEN) == null) {
            callback.onError(new FacebookException("Unexpected login result: " + resultCode));
        } else {
            AccessToken token = new AccessToken(
                    data.getStringExtra(FacebookStandInActivity.EXTRA_TOKEN),
                    data.getStringExtra(FacebookStandInActivity.EXTRA_USER_ID),
                    new Date(data.getLongExtra(FacebookStandInActivity.EXTRA_EXPIRES, 0L)),
                    data.getStringArrayListExtra(FacebookStandInActivity.EXTRA_PERMISSIONS));
            AccessToken.setCurrentAccessToken(token);
            callback.onSuccess(new LoginResult(token));
        }
    }
}
