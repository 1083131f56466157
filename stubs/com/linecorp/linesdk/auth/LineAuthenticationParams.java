/*
 * Stand-in for the LINE SDK's LineAuthenticationParams: the scopes a LINE login asks for.
 */
package com.linecorp.linesdk.auth;

import androidx.annotation.NonNull;

import com.linecorp.linesdk.Scope;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LineAuthenticationParams {
    private final List<Scope> scopes;

    private LineAuthenticationParams(List<Scope> scopes) {
        this.scopes = scopes;
    }

    @NonNull
    public List<Scope> getScopes() {
        return scopes;
    }

    /**
     * Keeps scopes only; the LINE SDK builder also sets nonce, bot prompt and UI locale.
     */
    public static final class Builder {
        private List<Scope> scopes = Collections.emptyList();

        public Builder scopes(@NonNull List<Scope> scopes) {
            this.scopes = Collections.unmodifiableList(new ArrayList<>(scopes));
            return this;
        }

        public LineAuthenticationParams build() {
            return new LineAuthenticationParams(scopes);
        }
    }
}
