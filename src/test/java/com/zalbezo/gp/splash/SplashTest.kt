/*
 * Checks the splash dialog that plays a logo clip when the game starts. Each test finds the dialog
 * among those shown by its video view. One test closes it with a pause and resume after start; the
 * other closes it with the video's completion callback and then shows it again through SplashView.
 */
package com.zalbezo.gp.splash

import android.widget.VideoView
import androidx.test.platform.app.InstrumentationRegistry
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.splash.ui.SplashView
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testsupport.GameTest

@RunWith(RobolectricTestRunner::class)
class SplashTest : GameTest() {

    private fun splash() = ShadowDialog.getShownDialogs().single { it.findViewById<VideoView>(R.id.vv_splash) != null }

    /** Shown with the logo video at "SDKInit"; it stays through the start's own resume and closes when the game resumes again. */
    @Test
    fun splashVideoShowsAtInitAndClosesOnResume() {
        startGame()
        val splash = splash()
        assertTrue(splash.isShowing)
        val video = shadowOf(splash.findViewById<VideoView>(R.id.vv_splash)).videoURIString
        // Either orientation's clip passes, because the shadow's URI ends in the raw resource id
        // of the clip it was given.
        assertTrue(video, video.endsWith("/" + R.raw.logo_land) || video.endsWith("/" + R.raw.logo_port))
        // setup() has already resumed the game once, so this pause and resume is the second
        // resume, the one that closes the splash.
        InstrumentationRegistry.getInstrumentation().run { callActivityOnPause(game); callActivityOnResume(game) }
        assertFalse(splash.isShowing)
    }

    @Test
    fun splashClosesWhenTheVideoEnds() {
        startGame()
        shadowOf(splash().findViewById<VideoView>(R.id.vv_splash)).onCompletionListener.onCompletion(null)
        assertFalse(splash().isShowing)
        SplashView.show(game) // shown again by the same dialog
        assertTrue(shownDialog().isShowing && shownDialog().findViewById<VideoView>(R.id.vv_splash) != null)
    }
}
