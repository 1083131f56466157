/*
 * Stand-in for Google Play services' Auth entry point: only its GoogleSignInApi, which reads the
 * sign-in result intent answered by the sign-in stand-in.
 */
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.SignInStandInActivity;

public final class Auth {
    public static final GoogleSignInApi GoogleSignInApi = SignInStandInActivity::readResult;

    private Auth() {
    }
}
