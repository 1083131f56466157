package com.zalbezo.gp.floats

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.floats.ui.FloatLayout
import com.zalbezo.gp.utils.SpUtils
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWindowManagerImpl
import testsupport.GameTest
import java.time.Duration

/** The float ball as a finger and the game reach it. */
abstract class FloatGame : GameTest() {

    val ball get() = FloatLayout.getInstance(game)
    val shown get() = Shadow.extract<ShadowWindowManagerImpl>(game.windowManager).views.contains(ball)
    val params get() = ball.layoutParams as WindowManager.LayoutParams

    /** Lets time pass on the UI thread (the ball's frames). */
    fun later(ms: Long = 1000) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    fun touch(action: Int, x: Float, y: Float) {
        val t = SystemClock.uptimeMillis()
        MotionEvent.obtain(t, t, action, x, y, 0).also { ball.dispatchTouchEvent(it) }.recycle()
    }

    /** A tap on the ball: its popup menu. */
    fun menu(): View {
        later()
        touch(MotionEvent.ACTION_DOWN, 10f, 10f)
        touch(MotionEvent.ACTION_UP, 10f, 10f)
        return ball.popupWindow!!.contentView
    }

    fun pick(id: Int) = click(menu().findViewById(id))

    /** The showing dialog that holds view [id]. */
    fun dialogWith(id: Int) = ShadowDialog.getShownDialogs().last { it.isShowing && it.findViewById<View>(id) != null }

    private val tapped = HashSet<View>()

    /** A tap on view [id] of the showing dialogs; the same view again after the 800 ms (wall clock) throttle. */
    fun tap(id: Int) {
        later()
        val view = dialogWith(id).findViewById<View>(id)
        if (!tapped.add(view)) Thread.sleep(850)
        click(view)
    }

    fun type(id: Int, text: String) = dialogWith(id).findViewById<EditText>(id).setText(text)

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    fun str(id: Int) = game.getString(id)

    fun started(): List<Intent> = generateSequence { shadowOf(game).nextStartedActivity }.toList()

    /** The game after its start has stored the server's switches. */
    fun gameWithSwitches() {
        startGame()
        waitUntil { SpUtils.getSpValue(game, "isShowFloat", "0") == "1" }
    }

    /** Logged in (through the login screen) and in a role: the ball carries the session. */
    fun inRole(login: () -> Unit) {
        gameWithSwitches()
        call("LoginRequest")
        login()
        waitUntil { engineReceived().any { it.startsWith("SDKPlatform.LoginRequest") } }
        call("SubmitExtendData", """{"type":"103","role_id":"r1","real_server":"s1"}""")
        waitUntil { SpUtils.getSpValue(game, "paymentflag", "") != "" && ball.mType == "1" }
    }

    fun accountLogin(user: String, pwd: String) {
        type(R.id.et_username, user)
        type(R.id.et_pwd, pwd)
        tap(R.id.tv_login)
    }

    val uid get() = engineReceived().first { it.startsWith("SDKPlatform.LoginRequest") }.substringAfter("\"uid\":\"").substringBefore('"')
}
