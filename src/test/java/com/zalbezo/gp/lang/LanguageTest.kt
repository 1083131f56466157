/*
 * Tests language handling: the stored "lang" preference, the LangSelectionDialog picker with its
 * confirm prompt, switchLang going back to the device language, and the restart through
 * killSelfService. Choices are checked by reading getLang, by the service intent that asks for a
 * restart, and by relaunching with startGame and reading the resources' first locale.
 */
package com.zalbezo.gp.lang

import android.content.Intent
import android.os.Looper
import android.os.Process
import com.dravirel.xjhx.AuthorizationActivity
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.EyouApi
import com.zalbezo.gp.lang.service.killSelfService
import com.zalbezo.gp.lang.ui.LangSelectionDialog
import com.zalbezo.gp.listener.OnLangListener
import com.zalbezo.gp.utils.SpUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowProcess
import testsupport.GameTest
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LanguageTest : GameTest() {

    /**
     * Counts how many times the picker reported a confirmed choice.
     */
    private var chosen = 0
    private val listener = object : OnLangListener {
        override fun onSuccess() { chosen++ }
    }

    /** The picker's choice, then its confirm prompt; returns the prompt's texts. */
    private fun pick(choice: Int, button: Int): List<String> {
        click(shownDialog().view(choice))
        val confirm = shownDialog()
        // The prompt's texts are collected before the button is clicked, while the prompt still
        // shows.
        return texts(confirm.window!!.decorView).also { click(confirm.view(button)) }
    }

    @Test
    fun switchLangGoesBackToTheDeviceLanguageAndRestartsTheGame() {
        startGame()
        // With es-MX stored, switchLang offers a prompt whose text includes lang_switch_en;
        // confirming it resets the stored value to "def".
        SpUtils.putSpValue(game, "lang", "es-MX")
        EyouApi.switchLang(game)
        val prompt = shownDialog()
        assertTrue(texts(prompt.window!!.decorView).contains(game.getString(R.string.lang_switch_en)))
        click(prompt.view(R.id.btn_common_dialog_positive))
        assertEquals("def", EyouApi.getLang(game))
        assertFalse(prompt.isShowing)
        // The restart goes to killSelfService with the package name and a delay of 1000 ms.
        val restart = shadowOf(game).nextStartedService
        assertEquals(killSelfService::class.java.name, restart.component!!.className)
        assertEquals(game.packageName to 1000L, restart.getStringExtra("PackageName") to restart.getLongExtra("Delayed", 0))
    }

    @Test
    fun killSelfServiceOpensTheLauncherOnceTheDelayHasPassed() {
        val app = RuntimeEnvironment.getApplication()
        val start = Intent(app, killSelfService::class.java).putExtra("PackageName", app.packageName).putExtra("Delayed", 1000L)
        Robolectric.buildService(killSelfService::class.java, start).create().startCommand(0, 1)
        // At 999 ms nothing has started; one more millisecond reaches the 1000 ms delay, and the
        // launcher activity starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999))
        assertNull(shadowOf(app).nextStartedActivity)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1))
        val launch = shadowOf(app).nextStartedActivity
        assertEquals(AuthorizationActivity::class.java.name, launch.component!!.className)
        // The launch clears the old task.
        assertTrue(launch.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
    }

    @Test
    fun thePickersChoiceIsStoredInTheFormItsReadersUse() {
        startGame()
        LangSelectionDialog(game, listener)
        val picker = shownDialog()
        assertTrue(pick(R.id.tv_lang_es_select, R.id.btn_common_dialog_positive).contains("Español"))
        // The picker stores "es-MX", calls the listener once and closes itself; a relaunch then
        // runs with language "es".
        assertEquals(listOf("es-MX", 1, false), listOf(EyouApi.getLang(game), chosen, picker.isShowing))
        assertEquals("es", startGame().resources.configuration.locales[0].language)

        LangSelectionDialog(game, listener)
        assertTrue(pick(R.id.tv_lang_en_select, R.id.btn_common_dialog_positive).contains("English"))
        assertEquals("en-US", EyouApi.getLang(game))
        assertEquals("en", startGame().resources.configuration.locales[0].language)
    }

    @Test
    @Config(qualifiers = "es-rMX")
    fun withNoStoredChoiceTheGameFollowsTheDevicesLanguage() {
        // The device locale is es-MX through the test qualifiers, and with nothing stored the game
        // follows it; a stored en-US then overrides it.
        assertEquals("es", startGame().resources.configuration.locales[0].language)
        SpUtils.putSpValue(game, "lang", "en-US")
        assertEquals("en", startGame().resources.configuration.locales[0].language)
    }

    @Test
    fun cancellingThePickersChoiceStoresNothingAndEndsTheGame() {
        startGame()
        LangSelectionDialog(game, listener)
        pick(R.id.tv_lang_es_select, R.id.btn_common_dialog_negative)
        // Cancelling the prompt kills the process, stores nothing and never calls the listener.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
        assertEquals(listOf("none", 0), listOf(SpUtils.getSpValue(game, "lang", "none"), chosen))
    }
}
