/*
 * Drives the upgrade check that runs at start-up against the local platform server. Each test sets
 * the server's answer (latest version, force flag, web download flag or login switch) before
 * startGame. It then runs the UI thread until the network reply is handled and checks the prompt's
 * texts and buttons and the intent a button starts. The prompt is told apart from the splash by
 * its positive button.
 */
package com.zalbezo.gp.upgrade

import android.app.Dialog
import android.content.Intent
import android.view.View
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.utils.SpUtils
import com.zalbezo.server.PlatformServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testsupport.GameTest

@RunWith(RobolectricTestRunner::class)
class UpgradePromptTest : GameTest() {

    /**
     * The download page the web build opens, on the host and port where GameTest starts the
     * server.
     */
    private val page = "http://127.0.0.1:18080/static/upgrade.html"

    /** The game started on a build older than the server's latest; the prompt its upgrade check shows. */
    private fun prompt(): Dialog {
        // A version newer than the running build, so the check shows a prompt; tests set any other
        // server field before calling this.
        PlatformServer.latestVersion = "2.0"
        startGame()
        // The reply arrives on another thread, so the UI thread is run until the prompt appears.
        waitUntil { shownPrompt() != null }
        return shownPrompt()!!
    }

    /** Among the dialogs shown (the splash is one), the prompt. */
    private fun shownPrompt() = ShadowDialog.getShownDialogs().lastOrNull { it.findViewById<View>(R.id.btn_common_dialog_positive) != null }

    private fun Dialog.button(id: Int) = view<View>(id)

    @Test
    fun anOptionalUpgradeOffersTheStorePageOrLater() {
        val prompt = prompt()
        assertEquals(listOf("Update available", "A new version is available. (2.0)", "Later", "Update"), texts(prompt.window!!.decorView))
        click(prompt.button(R.id.btn_common_dialog_positive))
        val store = shadowOf(game).nextStartedActivity
        // An optional upgrade opens the store listing, pinned to the Play Store app's package.
        assertEquals(listOf(Intent.ACTION_VIEW, "market://details?id=com.dravirel.xjhx", "com.android.vending"), listOf(store.action, store.dataString, store.`package`))
        // After Update the prompt is still up, and Later is what dismisses it.
        click(prompt.button(R.id.btn_common_dialog_negative))
        assertFalse(prompt.isShowing)
    }

    @Test
    fun aForcedUpgradeCannotBePutOff() {
        PlatformServer.forceUpdate = "1"
        val prompt = prompt()
        // With force set, Later is gone and a touch outside cannot dismiss the prompt, so the
        // store link is the only way on.
        assertEquals(View.GONE, prompt.button(R.id.btn_common_dialog_negative).visibility)
        assertFalse(shadowOf(prompt).isCancelableOnTouchOutside)
        click(prompt.button(R.id.btn_common_dialog_positive))
        assertEquals("market://details?id=com.dravirel.xjhx", shadowOf(game).nextStartedActivity.dataString)
    }

    @Test
    fun theWebBuildOpensTheDownloadPage() {
        PlatformServer.webDownload = true
        val prompt = prompt()
        // The metadata changes after the prompt is shown, so the build channel is read when Update
        // is clicked, not when the prompt is built.
        shadowOf(game.packageManager).getInternalMutablePackageInfo(game.packageName).applicationInfo!!.metaData.putString("eyoupay", "eweb")
        click(prompt.button(R.id.btn_common_dialog_positive))
        val open = shadowOf(game).nextStartedActivity
        // The intent names no package, so any browser may open the page.
        assertEquals(listOf(Intent.ACTION_VIEW, page, null), listOf(open.action, open.dataString, open.`package`))
    }

    @Test
    fun anUpToDateBuildGetsNoPromptButTheSwitches() {
        PlatformServer.latestVersion = "1.0"
        PlatformServer.googleloginflag = "0"
        startGame()
        // With no prompt to wait for, the saved switch value shows that the reply has been
        // handled.
        waitUntil { SpUtils.getSpValue(game, "switch", "") == "0" }
        assertEquals("0", SpUtils.getSpValue(game, "googleloginflag", ""))
        assertNull(shownPrompt())
    }
}
