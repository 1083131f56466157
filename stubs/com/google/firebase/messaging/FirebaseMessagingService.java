/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: the service an app extends to
 * hear of a new token and of incoming messages. Nothing is delivered from outside here; a test or
 * the start hands messages to the app's service by calling onMessageReceived / onNewToken.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.NonNull;

public class FirebaseMessagingService extends Service {

    public void onNewToken(@NonNull String token) {
    }

    public void onMessageReceived(@NonNull RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
