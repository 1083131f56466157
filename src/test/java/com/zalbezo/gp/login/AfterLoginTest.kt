/*
 * Checks what follows a login. PlatformServer receives the userLoginTrack report. The currency and
 * continent values the server hands out become readable through EyouApi. A seed user who owes gets
 * the pay-back list dialog. When the server's isCountDown switch is "1", a tourist login opens a
 * web dialog on the count-down page.
 */
package com.zalbezo.gp.login

import android.webkit.WebView
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.EyouApi
import com.zalbezo.server.PlatformServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.GameTest

@RunWith(RobolectricTestRunner::class)
class AfterLoginTest : GameTest() {

    /** Login tracking report, the local currency read by the game, and the pay-back list of a player who owes. */
    @Test
    fun loginIsTrackedCurrencyStoredAndDebtsListed() {
        PlatformServer.localCurrency = "1"
        PlatformServer.continentId = "3"
        logIn(openLogin(), PlatformServer.SEED_USER, PlatformServer.SEED_PASSWORD)
        val uid = uidOf(PlatformServer.SEED_USER)
        // The wait needs all three results together: the track call, a shown dialog holding the
        // pay-back list, and a non-empty stored localIp.
        waitUntil { serverCalls("userLoginTrack").isNotEmpty() && shownWith(R.id.lv_pay_pack_list).isNotEmpty() && stored("localIp") != "" }
        assertEquals(uid, serverCalls("userLoginTrack").single()["user_id"])
        assertEquals("1", EyouApi.isCurrency(game))
        assertTrue(EyouApi.isTWDCurrency(game))
        assertEquals("3", EyouApi.ContinentId(game))
    }

    @Test
    fun countDownPageOpensAfterLoginWhenTheServerEnablesIt() {
        PlatformServer.isCountDown = "1"
        click(openLogin().view(R.id.tv_tourist_login))
        waitUntil { engineReceived().isNotEmpty() }
        val page = shadowOf(shownWith(R.id.web_ll).single().findViewById<WebView>(R.id.web)).lastLoadedUrl
        assertTrue(page, page.startsWith(game.getString(R.string.count_down_url)))
    }
}
