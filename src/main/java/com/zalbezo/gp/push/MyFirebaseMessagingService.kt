/*
 * Receives Firebase Cloud Messaging traffic and turns each message into one visible alert.
 * onNewToken forwards refreshed tokens to AppsFlyer. onMessageReceived takes the text and a sound
 * choice from the data map, or takes the text from the notification block when the data has no
 * body. It hands them to sendNotification, which checks whether the screen is on. With the screen
 * on it posts a system notification through NotificationView, and with it off it starts
 * AlarmScreenActivity with the text.
 */
package com.zalbezo.gp.push

import android.app.PendingIntent
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import com.appsflyer.AppsFlyerLib
import com.dravirel.xjhx.AuthorizationActivity
import com.zalbezo.common.R
import com.zalbezo.gp.utils.LogUtil
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class MyFirebaseMessagingService : FirebaseMessagingService() {
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        //获取更新后的token
        LogUtil.d("Refreshed token: $token")
        // The refreshed FCM token is registered with AppsFlyer for uninstall measurement.
        AppsFlyerLib.getInstance().updateServerUninstallToken(applicationContext, token)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        // A message carrying both a data body and a notification posts once, from the data body.
        if (remoteMessage.data.isNotEmpty()) {
            LogUtil.d("Fcm Message Received:" + remoteMessage.data)
            val message = remoteMessage.data["body"]
            if (message != null) {
                val sound = remoteMessage.data["sound"]
                // A missing or empty "sound" becomes "0", so type is non-null at the call below;
                // for example {"body":"Hi","sound":""} ends in sendNotification("Hi", "0"), and
                // only "1" later selects the bundled sound.
                var type = sound
                if (sound == "" || sound == null) {
                    type = "0"
                }
                sendNotification(message, type!!)
            }
        }
        // This branch also covers a data map that exists but has no "body" key.
        if (remoteMessage.notification != null && remoteMessage.data["body"] == null) {
            LogUtil.d("Fcm Message Notification Body:" + remoteMessage.notification?.body)
            sendNotification(remoteMessage.notification?.body, "0")
        }
    }

    private fun sendNotification(messageBody: String?, sound: String) {
        val pm = getSystemService(POWER_SERVICE) as PowerManager
        // Screen on: post a normal notification that opens the game. Screen off: open
        // AlarmScreenActivity over the lock screen with the text under "push_msg".
        val screenOn = pm.isScreenOn
        LogUtil.d("当前屏幕状态:$screenOn")
        if (screenOn) {
            LogUtil.d("light screen status")
            val intent = Intent(this, AuthorizationActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            // From Android 12 (S) a PendingIntent must declare its mutability, so FLAG_IMMUTABLE
            // is used there; older versions get FLAG_ONE_SHOT instead. Both branches use request
            // code 0.
            val pendingIntent: PendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                PendingIntent.getActivity(
                    this,
                    0/* Request code */,
                    intent,
                    PendingIntent.FLAG_IMMUTABLE
                )
            } else {
                PendingIntent.getActivity(
                    this,
                    0/* Request code */,
                    intent,
                    PendingIntent.FLAG_ONE_SHOT
                )
            }
            // Sound "1" points at the bundled notifyed raw resource; any other value uses the
            // system default notification sound. NotificationView applies this URI only in its
            // pre-Android-O builder.
            val defaultSoundUri: Uri? = if (sound == "1") {
                Uri.parse(("android.resource://" + packageName + "/" + R.raw.notifyed))
            } else RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            NotificationView.getInstance(this)
                .sendNotification(defaultSoundUri, pendingIntent, messageBody)
        } else {
            LogUtil.d("dark screen status")
            // Screen off: open the message page over the lock screen.
            val intent = Intent(this, AlarmScreenActivity::class.java)
            // Starting an activity from a service, rather than from an activity, needs
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("push_msg", messageBody)
            startActivity(intent)
            LogUtil.d("start AlarmScreenActivity")
        }
    }
}
