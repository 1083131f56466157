/*
 * Shows a pushed message on a full-screen page that can appear over the lock screen. onCreate sets
 * the window flags and starts a 1000 ms vibration and the bundled notifyed sound. It then binds
 * the views and reads the text from the "push_msg" extra, which MyFirebaseMessagingService sets
 * when the screen is off. While the display is still off, onNewIntent replaces that text and wakes
 * the screen.
 */
package com.zalbezo.gp.push

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.os.PowerManager
import android.os.Vibrator
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.zalbezo.common.R

class AlarmScreenActivity : Activity() {
    private lateinit var mAppIconIv: ImageView
    private lateinit var mAppNameTv: TextView
    private lateinit var mMsgReceivedTv: TextView
    private lateinit var mScreenLayout: RelativeLayout
    private lateinit var mediaPlayer: MediaPlayer
    private lateinit var vibrator: Vibrator
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_alarm_screen)
        // These flags keep the screen lit while the page shows, let the page show above the
        // keyguard and dismiss it, and turn the display on when the page opens.
        window.addFlags(
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                or WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
        )
        vibrateScreen()
        notifyTip()
        // initUI must run before initListener, because it assigns the lateinit mScreenLayout that
        // initListener reads; reversing the calls would throw on first access.
        initUI()
        initListener()
    }

    private fun vibrateScreen() {
        vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // Cancelling first stops any vibration still running, so the 1000 ms pulse starts fresh.
        vibrator.cancel()
        vibrator.vibrate(1000)
    }

    private fun notifyTip() {
        mediaPlayer = MediaPlayer.create(this, R.raw.notifyed)
        mediaPlayer.start()
        // The player releases itself after one play.
        mediaPlayer.setOnCompletionListener { it.release() }
    }

    private fun initUI() {
        mScreenLayout = findViewById(R.id.screen_layout)
        mAppIconIv = findViewById(R.id.iv_game_icon)
        mAppNameTv = findViewById(R.id.tv_game_app)
        mMsgReceivedTv = findViewById(R.id.tv_receive_message)
        mAppIconIv.setImageResource(R.drawable.app_icon)
        mAppNameTv.text = getString(R.string.app_name)
        val message = intent.getStringExtra("push_msg").toString()
        mMsgReceivedTv.text = message
    }

    fun initListener() {
        mScreenLayout.setOnClickListener(
            SingleClickListener(
                mScreenLayout,
                800,
                this
            )
        )
    }

    override fun onNewIntent(intent: Intent?) {
        val pm = getSystemService(Context.POWER_SERVICE) as PowerManager
        // Only acts while the display is off. The new text comes from the same "push_msg" extra
        // that onCreate reads.
        if (!pm.isScreenOn) {
            val fromMessage = intent!!.getStringExtra("push_msg")
            mMsgReceivedTv.text = fromMessage.toString()
            // 亮屏
            @Suppress("DEPRECATION") val wl = pm.newWakeLock(
                PowerManager.ACQUIRE_CAUSES_WAKEUP or
                        PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "bright"
            )
            // ACQUIRE_CAUSES_WAKEUP makes acquire() turn the display on, and the lock is dropped
            // at once rather than held.
            wl.acquire()
            wl.release()
        }
    }
}
