/*
 * Builds and posts the app's push notifications. sendNotification first vibrates for 1000 ms and
 * plays the bundled notifyed sound itself. On Android O and later it then creates the "eyoupush"
 * channel and builds through getChannelNotification. On older versions it builds through
 * getNotification with the given sound URI. Both builders pick a gzone or a default icon set from
 * the zalbezo_type string resource. Every post uses notifyID 0, so a new notification replaces the
 * one already shown.
 */
package com.zalbezo.gp.push

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.graphics.BitmapFactory
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Vibrator
import androidx.annotation.RequiresApi
import com.zalbezo.common.R
import com.zalbezo.gp.utils.SingletonHolder
import com.facebook.FacebookSdk

/**
 * The constructor is private, so callers such as MyFirebaseMessagingService get an instance
 * through the companion's getInstance(context).
 */
class NotificationView private constructor(private val context: Context) {
    private lateinit var manager: NotificationManager
    private lateinit var mediaPlayer: MediaPlayer
    private lateinit var vibrator: Vibrator
    /**
     * Nothing here changes this value, so each notify() call uses ID 0.
     */
    private var notifyID = 0
    private val name = "PUSH"

    private lateinit var notification: Notification


    // Create notification channel in android O
    fun createNotificationChannel() {
        // IMPORTANCE_HIGH lets these notifications pop up as heads-up alerts. The channel ID must
        // match the "eyoupush" passed to Notification.Builder. This runs on every send, and
        // creating a channel that already exists does not change its importance.
        val importance = NotificationManager.IMPORTANCE_HIGH
        val channel = NotificationChannel("eyoupush", name, importance)
        getManager().createNotificationChannel(channel)
    }


    private fun getManager(): NotificationManager {
        // The service is looked up again on each call and stored in the field, so manager holds a
        // value only after the first call.
        manager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        return manager
    }
    @RequiresApi(api = Build.VERSION_CODES.O)
    fun getChannelNotification(
        pendingIntent: PendingIntent?,
        content: String?
    ): Notification.Builder {

        // The branches differ only in the small and large icon resources, and the gzone set is
        // chosen when zalbezo_type is "gzone". No sound or defaults are set here, since from
        // Android O the channel decides sound and vibration.
        val builder = if(context.getString(R.string.zalbezo_type)=="gzone") {
            Notification.Builder(FacebookSdk.getApplicationContext(), "eyoupush")
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(content)
                .setSmallIcon(R.drawable.ic_push_logo_small_gzone)
                .setLargeIcon(
                    BitmapFactory.decodeResource(
                        context.resources,
                        R.drawable.app_icon_gzone
                    )
                )
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
        }else{
            Notification.Builder(FacebookSdk.getApplicationContext(), "eyoupush")
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(content)
                .setSmallIcon(R.drawable.ic_push_logo_small)
                .setLargeIcon(
                    BitmapFactory.decodeResource(
                        context.resources,
                        R.drawable.app_icon
                    )
                )
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
        }
        return builder
    }

    // Get notification below android O
    fun getNotification(
        defaultSoundUri: Uri?,
        pendingIntent: PendingIntent?,
        content: String?
    ): Notification.Builder {
        val builder = if(context.getString(R.string.zalbezo_type)=="gzone") {
            // Before Android O each notification carries its own sound, vibration and lights, so
            // the caller's URI and the default vibrate and lights flags go on the builder.
            Notification.Builder(context)
                .setDefaults(Notification.DEFAULT_VIBRATE or Notification.DEFAULT_LIGHTS)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(content)
                .setSmallIcon(R.drawable.ic_push_logo_small_gzone)
                .setLargeIcon(
                    BitmapFactory.decodeResource(
                        context.resources,
                        R.drawable.app_icon_gzone
                    )
                )
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
        }else{
            Notification.Builder(context)
                .setDefaults(Notification.DEFAULT_VIBRATE or Notification.DEFAULT_LIGHTS)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(content)
                .setSmallIcon(R.drawable.ic_push_logo_small)
                .setLargeIcon(
                    BitmapFactory.decodeResource(
                        context.resources,
                        R.drawable.app_icon
                    )
                )
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
        }
        return builder
    }

    private fun vibrateScreen() {
        vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // Any vibration still running is stopped before the 1000 ms pulse.
        vibrator.cancel()
        vibrator.vibrate(1000)
    }


    private fun notifyTip() {
        mediaPlayer = MediaPlayer.create(context, R.raw.notifyed)
        mediaPlayer.start()
        // Once playback ends, the player is released.
        mediaPlayer.setOnCompletionListener { it.release() }
    }

    // Send notification
    fun sendNotification(defaultSoundUri: Uri?, pendingIntent: PendingIntent?, message: String?) {
        // These run before the notification is built, on both Android branches.
        vibrateScreen()
        notifyTip()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel()
            notification = getChannelNotification(pendingIntent, message).build()
            getManager().notify(notifyID, notification)
        } else {
            notification = getNotification(defaultSoundUri, pendingIntent, message).build()
            getManager().notify(notifyID, notification)
        }
    }

    /**
     * The companion inherits from SingletonHolder with the constructor reference, which is where
     * getInstance(context) comes from.
     */
    companion object : SingletonHolder<NotificationView, Context>(::NotificationView)
}
