package start

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.dravirel.xjhx.AuthorizationActivity
import com.dravirel.xjhx.UnityPlayerActivity
import com.zalbezo.gp.utils.SpUtils
import com.zalbezo.server.PlatformServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testsupport.GameTest

/**
 * The README's start: with the platform server stand-in up, runs the app in Robolectric as the host would, from its
 * Application and its launcher, plays the engine's first call ("LoginRequest") and prints what happens.
 * Not part of the test run (surefire excludes it); run it with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart : GameTest() {

    private fun print(line: String) = println("[start] $line")

    private var dialogsSeen = 0

    private fun printNewDialogs() {
        val shown = ShadowDialog.getShownDialogs()
        shown.drop(dialogsSeen).forEach { dialog ->
            val root = dialog.window!!.decorView
            val texts = texts(root)
            print("dialog shown: " + if (texts.isEmpty()) "(no text: ${leaves(root).joinToString()})" else texts.joinToString(" | "))
        }
        dialogsSeen = shown.size
    }

    private fun leaves(view: View): List<String> =
        if (view is ViewGroup && view.childCount > 0) (0 until view.childCount).flatMap { leaves(view.getChildAt(it)) }
        else listOf(view.javaClass.simpleName)

    @Test
    fun start() {
        print("platform server stand-in on 127.0.0.1:18080")
        print("application: " + RuntimeEnvironment.getApplication().javaClass.name)
        val launcher = Robolectric.buildActivity(AuthorizationActivity::class.java).setup().get()
        print("launcher: " + launcher.javaClass.name + if (launcher.isFinishing) " (finished)" else "")
        val next = shadowOf(launcher).nextStartedActivity
        val gameClass = Class.forName(next.component!!.className).asSubclass(Activity::class.java)
        val activity = Robolectric.buildActivity(gameClass, next).setup().get()
        print("activity started: " + activity.javaClass.name)
        game = activity as UnityPlayerActivity
        print("platform: " + game.mPlatform.javaClass.name + " (Init ran \"SDKInit\")")
        waitUntil { SpUtils.getSpValue(game, "switch", "") != "" } // the upGrade answer handled, not only sent
        printNewDialogs()

        print("engine calls LoginRequest")
        call("LoginRequest")
        waitUntil { ShadowDialog.getShownDialogs().size > dialogsSeen }
        printNewDialogs()

        print("server calls: " + ArrayList(PlatformServer.calls).map { it.first })
        print("engine received: " + engineReceived())
    }
}
