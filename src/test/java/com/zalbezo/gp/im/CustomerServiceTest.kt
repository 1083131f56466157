/*
 * Tests the customer-service chat. "CallEyouGM" and openCustomerService ask the fake server for a
 * token (getCustomerToken) and then start IMActivity with serverId, roleId, sdkUid and token
 * extras. IMActivity loads a web page whose secret query parameter carries these values,
 * AES-encrypted and URL-encoded. Other tests call the page's JavaScript bridge and its
 * WebViewClient directly through the shadow WebView, checking the float's red dot, how the page
 * closes, and the retry panel.
 */
package com.zalbezo.gp.im

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.EyouSDK
import com.zalbezo.gp.floats.FloatManager
import com.zalbezo.gp.floats.ui.FloatLayout
import com.zalbezo.gp.im.ui.IMActivity
import com.zalbezo.gp.utils.AESEncode
import com.zalbezo.gp.utils.SpUtils
import com.zalbezo.server.PlatformServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import testsupport.GameTest
import java.net.URLDecoder

@RunWith(RobolectricTestRunner::class)
class CustomerServiceTest : GameTest() {

    /**
     * Seeds account 900001 and logs in through the dialog, then waits for the engine to receive
     * any message. The uid returned is the seeded one.
     */
    private fun login(): String {
        PlatformServer.accounts["900001"] = PlatformServer.Account("900001", "gm_player", "123456", "", false)
        call("LoginRequest")
        val login = shownDialog()
        login.view<EditText>(R.id.et_username).setText("gm_player")
        login.view<EditText>(R.id.et_pwd).setText("123456")
        click(login.view(R.id.tv_login))
        waitUntil { engineReceived().isNotEmpty() }
        return "900001"
    }

    /** The chat page IMActivity asks for, once the token arrived. */
    private fun chatStarted(): Intent {
        var started: Intent? = null
        // Each poll takes the next started activity and drops any that is not IMActivity, so
        // intents of other classes are used up while waiting.
        waitUntil { started = shadowOf(game).nextStartedActivity?.takeIf { it.component?.className == IMActivity::class.java.name }; started != null }
        return started!!
    }

    private fun open(intent: Intent): IMActivity = Robolectric.buildActivity(IMActivity::class.java, intent).setup().get()

    /**
     * All four extras are set to "1", so the page opens without asking the server for a token.
     */
    private fun openChat() = open(Intent(game, IMActivity::class.java).apply { listOf("serverId", "roleId", "sdkUid", "token").forEach { putExtra(it, "1") } })

    private val IMActivity.web: WebView get() = findViewById(R.id.web)

    /**
     * Everything after "secret=" is URL-decoded and then AES-decrypted, so this holds only while
     * secret is the last query parameter.
     */
    private fun secret(url: String) = JSONObject(AESEncode().decrypt(URLDecoder.decode(url.substringAfter("secret="), "UTF-8")))

    @Test
    fun callEyouGMOpensTheChatPageWithTheServersToken() {
        startGame()
        val uid = login()
        call("CallEyouGM")
        val intent = chatStarted()
        val token = intent.getStringExtra("token")!!
        // The token starts with "cs" and ends with "_" plus the uid; it is also the assertion
        // message, so a failure shows it.
        assertTrue(token, token.startsWith("cs") && token.endsWith("_$uid"))
        // No role was submitted, so server and role go out as "0".
        assertEquals(listOf("0", "0", uid), listOf("serverId", "roleId", "sdkUid").map { intent.getStringExtra(it) })

        val page = secret(shadowOf(open(intent).web).lastLoadedUrl)
        assertEquals(listOf(uid, "0", "0", game.getString(R.string.zalbezo_id)), listOf("uid", "serverid", "roleid", "gameid").map { page.getString(it) })
        // The page's token field is the intent's token in Base64.
        assertEquals(token, String(java.util.Base64.getDecoder().decode(page.getString("token"))))
    }

    @Test
    fun uidZeroRegistersARandomAccountFirst() {
        startGame()
        // Uid "0" makes the SDK register a new account before asking for a token.
        EyouSDK.getInstance().openCustomerService("0", "0", "0")
        val intent = chatStarted()
        val account = PlatformServer.accounts.values.single { it.uid == intent.getStringExtra("sdkUid") }
        // The random account has a 7-digit username and a 6-digit password, and neither starts
        // with 0.
        assertTrue(account.username!!.matches(Regex("[1-9]\\d{6}")) && account.password!!.matches(Regex("[1-9]\\d{5}")))
        assertTrue(intent.getStringExtra("token")!!.endsWith("_${account.uid}"))
    }

    @Test
    fun anUnknownUidOpensNothing() {
        startGame()
        // For an unknown uid the token request is made; after 200 ms more and an idle, no activity
        // has started.
        EyouSDK.getInstance().openCustomerService("0", "0", "424242")
        waitUntil { ArrayList(PlatformServer.calls).any { it.first == "getCustomerToken" } }
        Thread.sleep(200); idle()
        assertEquals(null, shadowOf(game).nextStartedActivity)
    }

    @Test
    fun theJsBridgeRaisesTheFloatsRedDotAndClosesThePage() {
        startGame()
        // The float view is created first so the bridge has a FloatLayout to mark.
        FloatManager.getInstance(game).createView()
        val chat = openChat()
        val bridge = shadowOf(chat.web).getJavascriptInterface("android") as IMActivity.JavaScriptInterface
        // smsnotify sets the float's isNew and stores isNews as true.
        bridge.smsnotify()
        idle()
        assertTrue(FloatLayout.getInstance(game).isNew && SpUtils.getSpValue(game, "isNews", false))
        bridge.closeJs()
        assertTrue(chat.isFinishing)

        val other = openChat()
        val web = other.web
        (shadowOf(web).getJavascriptInterface("android") as IMActivity.JavaScriptInterface).closeIM()
        assertTrue(other.isFinishing && shadowOf(web).wasDestroyCalled())
    }

    @Test
    fun aLoadErrorShowsTheRetryPanelAndATapReloads() {
        startGame()
        val chat = openChat()
        val web = chat.web
        val client = shadowOf(web).webViewClient
        // The load runs started, error -2, then finished; afterwards the error panel shows, the
        // chat layout is gone and the network toast appears.
        client.onPageStarted(web, "u", null)
        @Suppress("DEPRECATION") client.onReceivedError(web, -2, "offline", "u")
        client.onPageFinished(web, "u")
        val error = chat.findViewById<View>(R.id.net_error_rl)
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(error, chat.findViewById<View>(R.id.im_ll)).map { it.visibility })
        assertEquals(chat.getString(R.string.network_error_text), ShadowToast.getTextOfLatestToast())
        // The active network is given internet capability before the tap, and with it the retry
        // click reloads the page once.
        val net = chat.getSystemService(ConnectivityManager::class.java)
        shadowOf(net).setNetworkCapabilities(net.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        })
        error.performClick()
        assertEquals(1, shadowOf(web).reloadInvocations)
    }
}
