/*
 * Stand-in for the Facebook SDK's GameRequestDialog: show() opens the friend picker for a result
 * (FacebookStandInActivity, REQUEST_GAME_REQUEST); the result, passed by the app to its
 * CallbackManager, reaches the registered callback with the request id and the chosen friends.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.ActivityResultCallbacks;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookStandInActivity;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GameRequestDialog {
    private final Activity activity;

    public GameRequestDialog(@NonNull Activity activity) {
        this.activity = activity;
    }

    /**
     * Any manager not made by CallbackManager.Factory fails the cast with ClassCastException here,
     * where the real dialog throws a FacebookException.
     */
    public void registerCallback(@NonNull CallbackManager callbackManager,
                                 @NonNull FacebookCallback<Result> callback) {
        ((ActivityResultCallbacks) callbackManager).register(FacebookStandInActivity.REQUEST_GAME_REQUEST, (resultCode, data) -> {
            Intent result = DialogResults.read(resultCode, data, FacebookStandInActivity.ACTION_GAME_REQUEST,
                    FacebookStandInActivity.EXTRA_REQUEST_ID, callback);
            if (result != null) {
                List<String> recipients = result.getStringArrayListExtra(FacebookStandInActivity.EXTRA_RECIPIENTS);
                callback.onSuccess(new Result(result.getStringExtra(FacebookStandInActivity.EXTRA_REQUEST_ID),
                        recipients == null ? new ArrayList<>() : recipients));
            }
        });
    }

    public void show(@NonNull GameRequestContent content) {
        Intent intent = new Intent(activity, FacebookStandInActivity.class)
                .setAction(FacebookStandInActivity.ACTION_GAME_REQUEST)
                .putExtra(FacebookStandInActivity.EXTRA_MESSAGE, content.getMessage());
        activity.startActivityForResult(intent, FacebookStandInActivity.REQUEST_GAME_REQUEST);
    }

    public static final class Result {
        private final String requestId;
        private final List<String> requestRecipients;

        Result(String requestId, List<String> requestRecipients) {
            this.requestId = requestId;
            this.requestRecipients = Collections.unmodifiableList(requestRecipients);
        }

        @Nullable
        public String getRequestId() {
            return requestId;
        }

        @NonNull
        public List<String> getRequestRecipients() {
            return requestRecipients;
        }
    }
}
