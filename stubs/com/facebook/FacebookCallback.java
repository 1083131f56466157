/*
 * Stand-in for the Facebook SDK's FacebookCallback: told how a login or dialog ended.
 */
package com.facebook;

import androidx.annotation.NonNull;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(@NonNull FacebookException error);
}
