package testsupport

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.android.billingclient.api.BillingClient
import com.dravirel.xjhx.SDKDelegate
import com.dravirel.xjhx.UnityPlayerActivity
import com.unity3d.player.UnityPlayer
import com.zalbezo.gp.network.cancelScope
import com.zalbezo.gp.utils.SingletonHolder
import com.zalbezo.server.PlatformServer
import org.junit.Before
import org.junit.BeforeClass
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * Runs the game as the host does: the platform server stand-in on 127.0.0.1:18080 (the app's api_base_url),
 * UnityPlayerActivity with its SDKDelegate, and the engine's calls through callMethodCallback.
 * Each test starts from a fresh server, engine inbox, billing stand-in and SDK singletons.
 */
abstract class GameTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = PlatformServer.start(18080)

        /** The SDK's SingletonHolder companions, found among the compiled main classes. */
        private val holders: List<Any> by lazy {
            val root = File("target/classes")
            root.walk().filter { it.name.endsWith("\$Companion.class") }.mapNotNull { file ->
                val name = file.relativeTo(root).path.removeSuffix(".class").replace(File.separatorChar, '.')
                val outer = Class.forName(name.removeSuffix("\$Companion"))
                runCatching { outer.getDeclaredField("Companion").get(null) }.getOrNull()
                    ?.takeIf { it is SingletonHolder<*, *> }
            }.toList()
        }
    }

    lateinit var game: UnityPlayerActivity
    val sdk: SDKDelegate get() = game.mPlatform as SDKDelegate

    @Before
    fun resetWorld() {
        cancelScope() // an earlier test's requests still in flight must not answer into this one
        PlatformServer.reset()
        UnityPlayer.messages.clear()
        BillingClient.testPurchasesPaid = false
        BillingClient.testProductDetailsSupported = true
        BillingClient.heldPurchases.clear()
        val instance = SingletonHolder::class.java.getDeclaredField("instance").apply { isAccessible = true }
        holders.forEach { instance.set(it, null) }
    }

    /** The launcher's next activity, created and resumed; "SDKInit" has run. */
    fun startGame(): UnityPlayerActivity {
        game = Robolectric.buildActivity(UnityPlayerActivity::class.java).setup().get()
        idle()
        return game
    }

    /** The engine's call, then the UI thread runs what it posted. */
    fun call(method: String, json: String = "") {
        sdk.callMethodCallback(method, json)
        idle()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the UI thread until [done] holds (network answers arrive from other threads), at most 10 s. */
    fun waitUntil(done: () -> Boolean) {
        repeat(1000) {
            idle()
            if (done()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }

    fun engineReceived(): List<String> = synchronized(UnityPlayer::class.java) { UnityPlayer.messages.toList() }

    fun shownDialog(): Dialog = ShadowDialog.getLatestDialog()

    fun <T : View> Dialog.view(id: Int): T = findViewById(id)

    fun click(view: View) {
        view.performClick()
        idle()
    }

    /** Every text shown in [view]'s tree, in order. */
    fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() }
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
