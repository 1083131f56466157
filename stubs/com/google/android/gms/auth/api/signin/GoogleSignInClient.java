/*
 * Stand-in for Google Sign-In's GoogleSignInClient. The sign-in intent is answered by
 * SignInStandInActivity (or by a test, with SignInStandInActivity.answer(intent)); its result goes
 * back through the caller's onActivityResult to Auth.GoogleSignInApi.getSignInResultFromIntent.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context.getApplicationContext();
        this.options = options;
    }

    @NonNull
    public Intent getSignInIntent() {
        return new Intent(context, SignInStandInActivity.class)
                .setAction(SignInStandInActivity.ACTION_SIGN_IN)
                .putExtra(SignInStandInActivity.EXTRA_REQUEST_ID, options.requestsId)
                .putExtra(SignInStandInActivity.EXTRA_REQUEST_EMAIL, options.requestsEmail);
    }

    @NonNull
    public Task<Void> signOut() {
        GoogleSignIn.signedInAccount = null;
        return Tasks.forResult(null);
    }
}
