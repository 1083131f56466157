/*
 * Stand-in part of the Facebook SDK: the CallbackManager that CallbackManager.Factory makes. The
 * login manager and the dialogs register a handler under their request code.
 */
package com.facebook;

import android.content.Intent;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

public final class ActivityResultCallbacks implements CallbackManager {
    public interface Handler {
        void onActivityResult(int resultCode, @Nullable Intent data);
    }

    private final Map<Integer, Handler> handlers = new HashMap<>();

    ActivityResultCallbacks() {
    }

    public synchronized void register(int requestCode, Handler handler) {
        handlers.put(requestCode, handler);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        Handler handler;
        synchronized (this) {
            handler = handlers.get(requestCode);
        }
        if (handler == null) {
            return false;
        }
        handler.onActivityResult(resultCode, data);
        return true;
    }
}
