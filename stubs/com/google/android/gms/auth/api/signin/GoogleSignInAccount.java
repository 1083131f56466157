/*
 * Stand-in for Google Sign-In's GoogleSignInAccount: the signed-in account's id and email (each
 * present only when the options asked for it).
 */
package com.google.android.gms.auth.api.signin;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class GoogleSignInAccount {
    private final String id;
    private final String email;

    GoogleSignInAccount(@Nullable String id, @Nullable String email) {
        this.id = id;
        this.email = email;
    }

    @Nullable
    public String getId() {
        return id;
    }

    @Nullable
    public String getEmail() {
        return email;
    }

    @NonNull
    @Override
    public String toString() {
        return "GoogleSignInAccount{id=" + id + ", email=" + email + "}";
    }
}
