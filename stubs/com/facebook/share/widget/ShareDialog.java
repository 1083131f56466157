/*
 * Stand-in for the Facebook SDK's ShareDialog: show() opens the share screen for a result
 * (FacebookStandInActivity, REQUEST_SHARE); the result, passed by the app to its CallbackManager,
 * reaches the registered callback with the post id.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.facebook.ActivityResultCallbacks;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookStandInActivity;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    private final Activity activity;

    public ShareDialog(@NonNull Activity activity) {
        this.activity = activity;
    }

    /**
     * Any manager not made by CallbackManager.Factory fails the cast with ClassCastException here,
     * where the real dialog throws a FacebookException.
     */
    public void registerCallback(@NonNull CallbackManager callbackManager,
                                 @NonNull FacebookCallback<Sharer.Result> callback) {
        ((ActivityResultCallbacks) callbackManager).register(FacebookStandInActivity.REQUEST_SHARE, (resultCode, data) -> {
            Intent result = DialogResults.read(resultCode, data, FacebookStandInActivity.ACTION_SHARE,
                    FacebookStandInActivity.EXTRA_POST_ID, callback);
            if (result != null) {
                callback.onSuccess(new Sharer.Result(result.getStringExtra(FacebookStandInActivity.EXTRA_POST_ID)));
            }
        });
    }

    public void show(@NonNull ShareLinkContent content) {
        Intent intent = new Intent(activity, FacebookStandInActivity.class)
                .setAction(FacebookStandInActivity.ACTION_SHARE)
                .putExtra(FacebookStandInActivity.EXTRA_CONTENT_URL,
                        content.getContentUrl() == null ? null : content.getContentUrl().toString());
        activity.startActivityForResult(intent, FacebookStandInActivity.REQUEST_SHARE);
    }
}
