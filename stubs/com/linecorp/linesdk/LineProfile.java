/*
 * Stand-in for the LINE SDK's LineProfile: the signed-in user's id and display name.
 */
package com.linecorp.linesdk;

import androidx.annotation.NonNull;

public class LineProfile {
    private final String userId;
    private final String displayName;

    public LineProfile(@NonNull String userId, @NonNull String displayName) {
        this.userId = userId;
        this.displayName = displayName;
    }

    @NonNull
    public String getUserId() {
        return userId;
    }

    @NonNull
    public String getDisplayName() {
        return displayName;
    }
}
