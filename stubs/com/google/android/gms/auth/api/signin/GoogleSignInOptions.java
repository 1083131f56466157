/*
 * Stand-in for Google Sign-In's GoogleSignInOptions: which parts of the account (id, email) the
 * sign-in asks for.
 */
package com.google.android.gms.auth.api.signin;

import androidx.annotation.NonNull;

public final class GoogleSignInOptions {
    /**
     * Only id and email are modeled here; the real DEFAULT_SIGN_IN also requests the basic
     * profile.
     */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(true, false);

    final boolean requestsId;
    final boolean requestsEmail;

    private GoogleSignInOptions(boolean requestsId, boolean requestsEmail) {
        this.requestsId = requestsId;
        this.requestsEmail = requestsEmail;
    }

    public static final class Builder {
        private boolean requestsId;
        private boolean requestsEmail;

        public Builder(@NonNull GoogleSignInOptions options) {
            requestsId = options.requestsId;
            requestsEmail = options.requestsEmail;
        }

        public Builder requestId() {
            requestsId = true;
            return this;
        }

        public Builder requestEmail() {
            requestsEmail = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(requestsId, requestsEmail);
        }
    }
}
