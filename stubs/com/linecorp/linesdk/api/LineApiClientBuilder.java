/*
 * Stand-in for the LINE SDK's LineApiClientBuilder: makes the client for a channel.
 */
package com.linecorp.linesdk.api;

import android.content.Context;

import androidx.annotation.NonNull;

public class LineApiClientBuilder {
    private final Context context;
    private final String channelId;

    public LineApiClientBuilder(@NonNull Context context, @NonNull String channelId) {
        this.context = context.getApplicationContext();
        this.channelId = channelId;
    }

    @NonNull
    public LineApiClient build() {
        return new LineApiClient(context, channelId);
    }
}
