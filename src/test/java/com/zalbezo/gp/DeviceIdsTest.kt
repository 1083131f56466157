/*
 * Checks the two device ids EyouApi reads: the advertising id, which is fetched off the UI thread
 * and saved, and the Android settings id from Settings.Secure. The first test lets startGame fetch
 * the advertising id; the second uses a bare Activity with nothing saved, to show that a call on
 * the UI thread gets nothing while a worker thread's call fetches the id and saves it for later
 * calls.
 */
package com.zalbezo.gp

import android.app.Activity
import android.provider.Settings
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import testsupport.GameTest
import kotlin.concurrent.thread

/** The device ids EyouApi hands the game. */
@RunWith(RobolectricTestRunner::class)
class DeviceIdsTest : GameTest() {

    @Test
    fun advertisingIdFetchedAtInitAndTheSystemsAndroidId() {
        startGame()
        // The settings id is written after the start, so getSettingId has to read Settings.Secure
        // when called rather than a value kept from init.
        Settings.Secure.putString(game.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4")
        val advertId = AdvertisingIdClient.getAdvertisingIdInfo(game).id
        // The id is fetched in the background during init, so it is polled until it matches.
        waitUntil { EyouApi.getGoogleAdvertId(game) == advertId }
        assertEquals("a1b2c3d4", EyouApi.getSettingId(game))
    }

    @Test
    fun withNoSavedIdTheUiThreadGetsNoneAndAWorkerAsksAndSavesIt() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        assertEquals("", EyouApi.getGoogleAdvertId(activity))
        var fromWorker = ""
        // join waits for the worker, so fromWorker is set before the asserts; the last assert
        // shows the UI thread now gets the id the worker saved.
        thread { fromWorker = EyouApi.getGoogleAdvertId(activity) }.join()
        assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(activity).id, fromWorker)
        assertEquals(fromWorker, EyouApi.getGoogleAdvertId(activity))
    }
}
