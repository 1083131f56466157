/*
 * Stand-in for the Facebook SDK's GameRequestContent: the message of a game request to friends.
 */
package com.facebook.share.model;

import androidx.annotation.Nullable;

public final class GameRequestContent {
    private final String message;

    private GameRequestContent(String message) {
        this.message = message;
    }

    @Nullable
    public String getMessage() {
        return message;
    }

    public static final class Builder {
        private String message;

        public Builder setMessage(@Nullable String message) {
            this.message = message;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(message);
        }
    }
}
