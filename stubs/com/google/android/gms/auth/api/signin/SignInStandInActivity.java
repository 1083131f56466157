/*
 * Stand-in for the Google account picker that the sign-in intent opens: it signs the test account
 * in at once and returns it as the activity result. answer(request) computes that result, so a
 * test (Robolectric does not run a started activity) can hand it back to the caller itself; a test
 * may also hand back the request intent unchanged, which reads as the same test account.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.api.Status;

public class SignInStandInActivity extends Activity {
    /** The signed-in test account. */
    public static final String TEST_ACCOUNT_ID = "100000000000000000001";
    public static final String TEST_ACCOUNT_EMAIL = "test.player@example.com";

    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.stand_in.SIGN_IN";
    static final String EXTRA_REQUEST_ID = "request_id";
    static final String EXTRA_REQUEST_EMAIL = "request_email";
    static final String EXTRA_ACCOUNT_ID = "account_id";
    static final String EXTRA_ACCOUNT_EMAIL = "account_email";
    static final String EXTRA_STATUS_CODE = "status_code";

    /** Sign-in status codes: failed, and cancelled by the user. */
    static final int SIGN_IN_FAILED = 12500;
    static final int SIGN_IN_CANCELLED = 12501;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, answer(getIntent()));
        finish();
    }

    /** The result intent of a sign-in request: the test account, with what the request asked for. */
    @NonNull
    public static Intent answer(@NonNull Intent request) {
        Intent data = new Intent();
        data.putExtra(EXTRA_STATUS_CODE, 0);
        if (request.getBooleanExtra(EXTRA_REQUEST_ID, true)) {
            data.putExtra(EXTRA_ACCOUNT_ID, TEST_ACCOUNT_ID);
        }
        if (request.getBooleanExtra(EXTRA_REQUEST_EMAIL, false)) {
            data.putExtra(EXTRA_ACCOUNT_EMAIL, TEST_ACCOUNT_EMAIL);
        }
        return data;
    }

    /** The result intent of a sign-in the user backed out of. */
    @NonNull
    public static Intent cancelled() {
        return new Intent().putExtra(EXTRA_STATUS_CODE, SIGN_IN_CANCELLED);
    }

    /** Reads a sign-in result intent (Auth.GoogleSignInApi.getSignInResultFromIntent). */
    public static GoogleSignInResult readResult(@NonNull Intent data) {
        if (ACTION_SIGN_IN.equals(data.getAction())) {
            data = answer(data);
        }
        int statusCode = data.getIntExtra(EXTRA_STATUS_CODE, SIGN_IN_FAILED);
        if (statusCode != 0) {
            String message = statusCode == SIGN_IN_CANCELLED ? "sign-in cancelled" : "sign-in failed";
            return new GoogleSignInResult(null, new Status(statusCode, message));
        }
        GoogleSignInAccount account = new GoogleSignInAccount(
                data.getStringExtra(EXTRA_ACCOUNT_ID), data.getStringExtra(EXTRA_ACCOUNT_EMAIL));
        GoogleSignIn.signedInAccount = account;
        return new GoogleSignInResult(account, new Status(0, null));
    }
}
