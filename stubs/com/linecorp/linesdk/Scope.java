/*
 * Stand-in for the LINE SDK's Scope: a permission a LINE login asks for.
 */
package com.linecorp.linesdk;

import androidx.annotation.NonNull;

public class Scope {
    public static final Scope PROFILE = new Scope("profile");

    private final String code;

    private Scope(String code) {
        this.code = code;
    }

    @NonNull
    public String getCode() {
        return code;
    }
}
