/*
 * Stand-in for Google Sign-In's GoogleSignIn entry point: makes the client and keeps the account
 * that is signed in (set when a sign-in result is read, cleared by signOut).
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;

import androidx.annotation.NonNull;

public final class GoogleSignIn {
    /** The account of the last successful sign-in, or null after signOut (for tests to read). */
    public static volatile GoogleSignInAccount signedInAccount;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(@NonNull Context context, @NonNull GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }
}
