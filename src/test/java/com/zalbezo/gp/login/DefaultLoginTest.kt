/*
 * Calls EyouApi.defaultLogin twice and records each uid passed to onLoginSuccessful, ignoring
 * failures. After the first call and an idle, the absence of any eyouLogin call shows the login
 * dialog is only waiting for input, and the test logs in through it. The second call must then
 * report the same uid by itself.
 */
package com.zalbezo.gp.login

import com.zalbezo.gp.EyouApi
import com.zalbezo.gp.listener.OnLoginListener
import com.zalbezo.server.PlatformServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.GameTest

@RunWith(RobolectricTestRunner::class)
class DefaultLoginTest : GameTest() {

    private val uids = ArrayList<String>()
    private val listener = object : OnLoginListener {
        override fun onLoginSuccessful(userId: String) { uids.add(userId) }
        override fun onLoginFailed(error: String) {}
    }

    /** The first screen waits for a tap; after that success the next one logs in by itself. */
    @Test
    fun defaultLoginAutoLogsInAfterAFirstSuccess() {
        startGame()
        EyouApi.defaultLogin(game, listener)
        idle()
        assertEquals(emptyList<Map<String, String>>(), serverCalls("eyouLogin"))
        logIn(shownDialog(), PlatformServer.SEED_USER, PlatformServer.SEED_PASSWORD)
        waitUntil { uids.size == 1 }
        EyouApi.defaultLogin(game, listener)
        waitUntil { uids.size == 2 }
        assertEquals(List(2) { uidOf(PlatformServer.SEED_USER) }, uids)
    }
}
