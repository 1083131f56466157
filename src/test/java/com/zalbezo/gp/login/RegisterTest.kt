/*
 * Drives the registration dialog reached from the login screen. A new name with the privacy box
 * ticked registers, sends the new account's uid to the engine, and closes both dialogs. Without
 * the box, only a toast appears and registerForEyou is not called, and a taken name gets its own
 * toast. Quick register fills generated digits and, after the prompt's positive button, stores a
 * PNG through the content resolver. The terms and privacy links load their pages into a web
 * dialog.
 */
package com.zalbezo.gp.login

import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.EditText
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.widget.CommonDialog
import com.zalbezo.server.PlatformServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.GameTest

@RunWith(RobolectricTestRunner::class)
class RegisterTest : GameTest() {

    @Test
    fun registeringFromTheLoginScreenLogsTheGameIn() {
        val login = openLogin()
        click(login.view(R.id.tv_reg))
        val register = shownDialog()
        type(register, R.id.et_username, "new_player")
        type(register, R.id.et_pwd, "secret1")
        // The privacy box must be ticked before the register tap, or only the privacy_unselect
        // toast appears.
        click(register.view<CheckBox>(R.id.cb_privacy_select))
        click(register.view(R.id.tv_register))
        waitUntil { engineReceived().isNotEmpty() }
        assertEquals(listOf(loginMessage(uidOf("new_player"))), engineReceived())
        assertFalse(register.isShowing)
        assertFalse(login.isShowing)
    }

    /** Not sent until the terms are accepted; a taken name is told; back returns to the login screen. */
    @Test
    fun registerNeedsTheTermsAcceptedAndAFreeName() {
        val login = openLogin()
        click(login.view(R.id.tv_reg))
        val register = shownDialog()
        type(register, R.id.et_username, PlatformServer.SEED_USER)
        type(register, R.id.et_pwd, "secret1")
        click(register.view(R.id.tv_register))
        assertEquals(game.getString(R.string.privacy_unselect), lastToast())
        assertEquals(emptyList<Map<String, String>>(), serverCalls("registerForEyou"))
        click(register.view<CheckBox>(R.id.cb_privacy_select))
        // clickAgain is needed because the register button was just tapped, and a plain click
        // inside the repeated-tap window would be ignored.
        clickAgain(register.view(R.id.tv_register))
        // The taken-name answer arrives as a toast and leaves the register dialog open.
        waitUntil { lastToast() == game.getString(R.string.username_already_exists_text) }
        assertEquals(emptyList<String>(), engineReceived())
        click(register.view(R.id.iv_back))
        assertFalse(register.isShowing)
        assertTrue(login.isShowing)
    }

    @Test
    fun quickRegisterFillsARandomAccountAndSavesTheScreenToTheAlbum() {
        click(openLogin().view(R.id.tv_reg))
        val register = shownDialog()
        click(register.view(R.id.tv_quick_register))
        // The username must be ten digits with no zero in the first or sixth place, so 1234560789
        // matches. The password must be six digits not starting with zero, so 100000 matches.
        assertTrue(register.view<EditText>(R.id.et_username).text.matches(Regex("[1-9][0-9]{4}[1-9][0-9]{4}")))
        assertTrue(register.view<EditText>(R.id.et_pwd).text.matches(Regex("[1-9][0-9]{5}")))
        // Quick register also raises a CommonDialog on top, and its positive button is what saves
        // the screen.
        val prompt = shownDialog() as CommonDialog
        click(prompt.view(R.id.btn_common_dialog_positive))
        // Exactly one insert must have happened, and decoding the stored stream into a bitmap of
        // positive width shows that real PNG bytes were written.
        val saved = shadowOf(game.contentResolver).insertStatements.single()
        assertEquals("image/png", saved.contentValues.getAsString(MediaStore.Images.Media.MIME_TYPE))
        val image = game.contentResolver.openInputStream(Uri.withAppendedPath(saved.uri, "1"))!!.use { BitmapFactory.decodeStream(it) }
        assertTrue(image.width > 0)
    }

    @Test
    fun termsAndPrivacyLinksOpenTheirPages() {
        click(openLogin().view(R.id.tv_reg))
        val register = shownDialog()
        click(register.view(R.id.tv_service_agreement))
        val terms = shadowOf(shownDialog().view<WebView>(R.id.web)).lastLoadedUrl
        click(register.view(R.id.tv_privacy_agreement))
        val privacy = shadowOf(shownDialog().view<WebView>(R.id.web)).lastLoadedUrl
        // Each URL is matched only on its path and region parameter, so the host part is not
        // pinned.
        assertTrue(terms, terms.contains("regTerms?region=en"))
        assertTrue(privacy, privacy.contains("privacyPolicy?region=en"))

        val web = shownDialog().view<WebView>(R.id.web)
        val image = object : WebResourceRequest { // an image of the page that did not load
            override fun getUrl() = Uri.parse("http://127.0.0.1:18080/static/logo.png")
            override fun isForMainFrame() = false
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // An error reported for a request whose isForMainFrame is false, with a null error
        // argument, must leave the net_error_rl panel GONE.
        shadowOf(web).webViewClient.onReceivedError(web, image, null)
        assertEquals(View.GONE, shownDialog().view<View>(R.id.net_error_rl).visibility)
    }
}
