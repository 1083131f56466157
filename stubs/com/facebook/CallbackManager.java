/*
 * Stand-in for the Facebook SDK's CallbackManager: the app passes its activity results here, and
 * each goes to the login or dialog callback registered for its request code.
 */
package com.facebook;

import android.content.Intent;

import androidx.annotation.Nullable;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, @Nullable Intent data);

    class Factory {
        public static CallbackManager create() {
            return new ActivityResultCallbacks();
        }
    }
}
