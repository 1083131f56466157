package com.zalbezo.gp.lang.service

import android.app.ActivityManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Process
import com.zalbezo.gp.utils.LogUtil

/**
 * Restarts the app after a language switch. Started with "PackageName" and "Delayed" (ms, a
 * long); once the delay has passed it ends the app's own process if that is still running, opens
 * the package's launcher activity and stops. It has to run in a process of its own, so that it
 * outlives the app's process (LanContextWrapper.restartAPP kills that right after starting it).
 */
class killSelfService : Service() {

    private val handler = Handler(Looper.getMainLooper())

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val appPackage = intent?.getStringExtra("PackageName") ?: packageName
        val delayed = intent?.getLongExtra("Delayed", 0L) ?: 0L
        LogUtil.d("killSelfService packageName:$appPackage,delayed:$delayed")
        handler.postDelayed({
            val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            activityManager.runningAppProcesses?.forEach {
                if (it.processName == appPackage && it.pid != Process.myPid()) {
                    Process.killProcess(it.pid)
                }
            }
            val launchIntent = packageManager.getLaunchIntentForPackage(appPackage)
            if (launchIntent != null) {
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(launchIntent)
            }
            stopSelf()
        }, delayed)
        return START_NOT_STICKY
    }
}
