/*
 * Stand-in for Google Sign-In's GoogleSignInApi (reached as Auth.GoogleSignInApi): reads the
 * sign-in outcome out of the result intent that came back to onActivityResult.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface GoogleSignInApi {
    @Nullable
    GoogleSignInResult getSignInResultFromIntent(@NonNull Intent data);
}
