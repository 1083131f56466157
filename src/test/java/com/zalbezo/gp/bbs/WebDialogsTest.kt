/*
 * Opens the SDK's web dialogs (forum, cashback, offline activity) through EyouApi and checks the
 * URL each loads, the JSON carried Base64-encoded in its secret parameter, the JavaScript bridge
 * registered under "android", and back-key and load-error handling. The Dialog extensions read the
 * loaded URL and the bridge through Robolectric's WebView shadow, so no page is rendered. The
 * forum tests report a role first so the server's switches, showBbs among them, are stored before
 * the forum is asked for.
 */
package com.zalbezo.gp.bbs

import android.app.Dialog
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.EyouApi
import com.zalbezo.gp.bbs.ui.EyouBBSDialog
import com.zalbezo.gp.cash.ui.CashDialog
import com.zalbezo.gp.offlineactivity.ui.EyouOfflineActivityDialog
import com.zalbezo.gp.widget.WebPageDialog
import com.zalbezo.gp.utils.SpUtils
import com.zalbezo.server.PlatformServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testsupport.GameTest
import java.net.URLDecoder
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
class WebDialogsTest : GameTest() {

    /**
     * All three extensions expect the dialog's WebView under the id web.
     */
    private val Dialog.web: WebView get() = view(R.id.web)
    /**
     * The last URL the dialog passed to loadUrl.
     */
    private val Dialog.url: String get() = shadowOf(web).lastLoadedUrl
    /**
     * The object a page would reach as window.android; the tests cast it to the dialog's own
     * JavaScriptInterface type.
     */
    private fun Dialog.bridge(): Any = shadowOf(web).getJavascriptInterface("android")

    /**
     * Takes the text between "secret=" and "&language=", URL-decodes it when urlEncoded,
     * Base64-decodes it and parses the result as JSON; for a URL ending ?secret=X&language=Y this
     * reads X, and without "&language=" it reads the rest of the URL.
     */
    private fun secret(url: String, urlEncoded: Boolean = true): JSONObject {
        val raw = url.substringAfter("secret=").substringBefore("&language=")
        return JSONObject(String(Base64.getDecoder().decode(if (urlEncoded) URLDecoder.decode(raw, "UTF-8") else raw)))
    }

    /** The game started and its role reported (type 103), which brings the server's switches. */
    private fun roleReported() {
        startGame()
        call("SubmitExtendData", """{"type":"103","role_id":"r1","real_server":"s1"}""")
        // The stored like switch turning "1" is taken as the sign that the server's switches have
        // arrived.
        waitUntil { SpUtils.getSpValue(game, "like", "0") == "1" }
    }

    /** One press of the back key: down, then up. */
    private fun pressBack(dialog: Dialog) = listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP).forEach {
        // Each key event goes through the dialog's own key handling, as a real back press would.
        dialog.dispatchKeyEvent(KeyEvent(it, KeyEvent.KEYCODE_BACK))
    }

    /**
     * getShownDialogs keeps dialogs that were later closed, hence the isShowing check on the one
     * holding bbs_ll.
     */
    private fun forumShown() = ShadowDialog.getShownDialogs().any { it.isShowing && it.findViewById<View>(R.id.bbs_ll) != null }

    @Test
    fun openBbsShowsTheForumTheServerAllowsAndItsBridgeWorks() {
        roleReported()
        // The language is stored before openBbs, and the forum URL has to end in &language=es-MX.
        SpUtils.putSpValue(game, "lang", "es-MX")
        EyouApi.openBbs(game, "s1", "r1", "900004")
        idle()
        val forum = shownDialog()
        assertTrue(forum.url, forum.url.endsWith("&language=es-MX"))
        // The forum's secret is not URL-encoded, so it is decoded with false; it carries the game
        // id from resources and os "1".
        assertEquals(listOf(game.getString(R.string.zalbezo_id), "1"), secret(forum.url, false).let { s -> listOf(s.getString("game_id"), s.getString("os")) })

        val bridge = forum.bridge() as EyouBBSDialog.JavaScriptInterface
        bridge.openLink("http://127.0.0.1:18080/static/post.html")
        idle()
        // An http link from the bridge starts an activity whose data is that link.
        assertEquals("http://127.0.0.1:18080/static/post.html", shadowOf(game).nextStartedActivity.dataString)
        // With checkActivities(true) Robolectric throws ActivityNotFoundException for an intent no
        // activity resolves, so the nosuchapp link must be handled without closing the forum.
        shadowOf(game.application).checkActivities(true)
        bridge.openLink("nosuchapp://post/1") // no app opens it: the forum stays
        idle()
        // While the page has history, back goes back once in the WebView and the forum stays
        // shown.
        shadowOf(forum.web).setCanGoBack(true)
        pressBack(forum)
        assertEquals(1, shadowOf(forum.web).goBackInvocations)
        assertTrue(forumShown())
        bridge.closeView()
        assertFalse(forumShown())
    }

    @Test
    fun openBbsIsRefusedWhenTheServerHidesTheForumButOpenBbsV2Opens() {
        // Set before the role report, so the switch the SDK stores from the server is "0".
        PlatformServer.showBbs = "0"
        roleReported()
        EyouApi.openBbs(game, "s1", "r1", "900004")
        idle()
        // openBbs only toasts no_bbs_text and shows no forum, while openBbsV2 opens it under the
        // same switch.
        assertEquals(game.getString(R.string.no_bbs_text), ShadowToast.getTextOfLatestToast())
        assertFalse(forumShown())
        EyouApi.openBbsV2(game, "s1", "r1", "900004")
        idle()
        assertTrue(forumShown())
    }

    @Test
    fun cashbackShowsTheRolesPageAndItsBridgeClosesIt() {
        startGame()
        EyouApi.cashback(game, "s1", "Server 1", "r1", "Hero", "900004", "30")
        val cash = shownDialog()
        assertTrue(cash.url, cash.url.startsWith(game.getString(R.string.cash_url) + "?secret="))
        val secret = secret(cash.url)
        // The six arguments to cashback map in order to serverid, servername, roleid, rolename,
        // uid and level in the secret JSON.
        assertEquals(listOf("s1", "Server 1", "r1", "Hero", "900004", "30"),
            listOf("serverid", "servername", "roleid", "rolename", "uid", "level").map { secret.getString(it) })
        (cash.bridge() as WebPageDialog.JavaScriptInterface).closeView()
        assertFalse(cash.isShowing)
    }

    @Test
    fun showOfflineActivityShowsTheRolesPageAndItsBridgeClosesIt() {
        startGame()
        EyouApi.showOfflineActivity(game, "s1", "r1", "900004")
        idle()
        val offline = shownDialog()
        assertTrue(offline.url, offline.url.startsWith(game.getString(R.string.offline_activity_url) + "?secret="))
        val secret = secret(offline.url)
        // The offline activity secret carries only the server, role and uid.
        assertEquals(listOf("s1", "r1", "900004"), listOf("serverid", "roleid", "uid").map { secret.getString(it) })
        (offline.bridge() as WebPageDialog.JavaScriptInterface).closeView()
        assertFalse(offline.isShowing)
    }

    @Test
    fun backGoesBackInThePageThenClosesAndALoadErrorShowsTheRetryPanel() {
        startGame()
        EyouApi.cashback(game, "s1", "Server 1", "r1", "Hero", "900004", "30")
        val cash = shownDialog()
        val client = shadowOf(cash.web).webViewClient
        // A load error followed by the page finishing: after both, the retry panel net_error_rl
        // must be visible and web_ll gone, so the finish does not undo the error state.
        @Suppress("DEPRECATION") client.onReceivedError(cash.web, -2, "offline", cash.url)
        client.onPageFinished(cash.web, cash.url)
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(R.id.net_error_rl, R.id.web_ll).map { cash.view<View>(it).visibility })

        shadowOf(cash.web).setCanGoBack(true)
        pressBack(cash)
        assertEquals(1, shadowOf(cash.web).goBackInvocations)
        assertTrue(cash.isShowing)
        // Once the page has no history, the next back press closes the dialog itself.
        shadowOf(cash.web).setCanGoBack(false)
        pressBack(cash)
        assertFalse(cash.isShowing)
    }
}
