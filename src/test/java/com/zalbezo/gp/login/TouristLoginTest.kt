/*
 * Taps the tourist button on two login dialogs and expects exactly one tourist account on
 * PlatformServer, its uid sent to the engine both times, a single eyouLogin call, and istour
 * stored as "1". The second login therefore reaches the engine without another eyouLogin request.
 */
package com.zalbezo.gp.login

import com.zalbezo.eyousdklib.R
import com.zalbezo.server.PlatformServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.GameTest

@RunWith(RobolectricTestRunner::class)
class TouristLoginTest : GameTest() {

    @Test
    fun touristLoginRegistersTheDeviceOnceThenLogsItIn() {
        click(openLogin().view(R.id.tv_tourist_login))
        waitUntil { engineReceived().size == 1 }
        call("LoginRequest")
        click(shownDialog().view(R.id.tv_tourist_login))
        waitUntil { engineReceived().size == 2 }
        val tourist = PlatformServer.accounts.values.single { it.tourist }
        assertEquals(List(2) { loginMessage(tourist.uid) }, engineReceived())
        assertEquals(1, serverCalls("eyouLogin").size)
        assertEquals("1", stored("istour"))
    }
}
