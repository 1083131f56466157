/*
 * Stand-in for the Facebook SDK's FacebookSdk: the application context the other Facebook
 * stand-ins work in. Like the real SDK, which starts itself with the app, it is usable before
 * sdkInitialize: the context is the process's application.
 */
package com.facebook;

import android.app.ActivityThread;
import android.content.Context;

import androidx.annotation.NonNull;

public final class FacebookSdk {
    private static volatile Context applicationContext;

    private FacebookSdk() {
    }

    public static void sdkInitialize(@NonNull Context context) {
        applicationContext = context.getApplicationContext();
    }

    @NonNull
    public static Context getApplicationContext() {
        Context context = ActivityThread.currentApplication();
        if (context == null) {
            context = applicationContext;
        }
        if (context == null) {
            throw new FacebookException("The SDK has not been initialized, make sure to call FacebookSdk.sdkInitialize() first.");
        }
        return context;
    }
}
