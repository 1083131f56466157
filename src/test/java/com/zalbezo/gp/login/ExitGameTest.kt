/*
 * Checks that the back key on the login, language-selection and permission dialogs opens an exit
 * prompt instead of just closing them. The back helper sends a back key-down to a dialog, runs the
 * main looper, and returns whatever dialog is then on top. On the login screen, the negative
 * button keeps the login up, and a second back returns the same prompt object. The positive button
 * finishes the activity and kills the process.
 */
package com.zalbezo.gp.login

import android.app.Dialog
import android.os.Process
import android.view.KeyEvent
import android.view.View
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.lang.ui.LangSelectionDialog
import com.zalbezo.gp.listener.OnLangListener
import com.zalbezo.gp.listener.OnPermissionListener
import com.zalbezo.gp.permission.EyouPermission
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowProcess
import testsupport.GameTest

@RunWith(RobolectricTestRunner::class)
class ExitGameTest : GameTest() {

    private fun back(dialog: Dialog): Dialog {
        dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        idle()
        return shownDialog()
    }

    /** Back on the login screen asks; "no" leaves the login screen up, "yes" ends the game. */
    @Test
    fun backOnTheLoginScreenAsksBeforeEndingTheGame() {
        val login = openLogin()
        val exit = back(login)
        click(exit.view(R.id.tv_neg))
        assertFalse(exit.isShowing)
        assertTrue(login.isShowing)
        // The very same exit dialog object comes back, so the prompt is kept and shown again
        // rather than built anew.
        assertEquals(exit, back(login))
        click(exit.view(R.id.tv_pos))
        assertTrue(game.isFinishing)
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
    }

    @Test
    fun backOnTheLanguageAndPermissionScreensAsksToo() {
        startGame()
        LangSelectionDialog(game, object : OnLangListener { override fun onSuccess() {} })
        // The prompt is recognised by having a tv_pos button, not by its class.
        assertTrue(back(shownDialog()).findViewById<View>(R.id.tv_pos) != null)
        EyouPermission.init().showPermissionDialog(game, object : OnPermissionListener {
            override fun onSuccess() {}
            override fun onFail() {}
        })
        // The permission start dialog is found by its next_rl view, and exactly one such dialog
        // must be showing.
        val start = shownWith(R.id.next_rl).single()
        assertTrue(back(start).findViewById<View>(R.id.tv_pos) != null)
    }
}
