package com.zalbezo.gp.login

import android.app.Dialog
import android.view.View
import android.widget.EditText
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.utils.SpUtils
import com.zalbezo.gp.utils.setLastClickTime
import com.zalbezo.server.PlatformServer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testsupport.GameTest

/* Steps the login tests share. */

/** The game started, the server's switches stored by the upgrade check, and "LoginRequest" played: the login screen. */
internal fun GameTest.openLogin(): Dialog {
    startGame()
    waitUntil { stored("googleloginflag") != "" }
    call("LoginRequest")
    return shownDialog()
}

internal fun GameTest.stored(key: String): String = SpUtils.getSpValue(game, key, "")

internal fun GameTest.type(dialog: Dialog, id: Int, text: String) = dialog.view<EditText>(id).setText(text)

/** Types the account into the login screen and taps login. */
internal fun GameTest.logIn(dialog: Dialog, username: String, password: String) {
    type(dialog, R.id.et_username, username)
    type(dialog, R.id.et_pwd, password)
    clickAgain(dialog.view(R.id.tv_login))
}

/** A tap past the buttons' 800 ms guard against repeated taps. */
internal fun GameTest.clickAgain(view: View) {
    view.setLastClickTime(0)
    click(view)
}

internal fun uidOf(username: String) = PlatformServer.accounts.values.first { it.username == username }.uid

internal fun loginMessage(uid: String) = "SDKPlatform.LoginRequest({\"uid\":\"$uid\"})"

internal fun serverCalls(name: String) = ArrayList(PlatformServer.calls).filter { it.first == name }.map { it.second }

internal fun lastToast(): String? = ShadowToast.getTextOfLatestToast()

/** The shown dialogs whose layout holds [id]. */
internal fun shownWith(id: Int): List<Dialog> = ShadowDialog.getShownDialogs().filter { it.isShowing && it.findViewById<View>(id) != null }
