/*
 * Stand-in part of the Facebook SDK's dialogs: how the share and game-request dialogs read the
 * activity result of their screen (FacebookStandInActivity) before calling their callback.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookStandInActivity;

final class DialogResults {
    private DialogResults() {
    }

    /** The result data to read for success, or null when the callback was already told the end. */
    @Nullable
    static Intent read(int resultCode, @Nullable Intent data, String action, String resultExtra,
                       FacebookCallback<?> callback) {
        if (data != null && action.equals(data.getAction())) {
            data = FacebookStandInActivity.answer(data);
        }
        if (data != null && data.hasExtra(FacebookStandInActivity.EXTRA_ERROR)) {
            callback.onError(new FacebookException(data.getStringExtra(FacebookStandInActivity.EXTRA_ERROR)));
        } else if (resultCode == Activity.RESULT_CANCELED || data == null || !data.hasExtra(resultExtra)) {
            callback.onCancel();
        } else {
            return data;
        }
        return null;
    }
}
