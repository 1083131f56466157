package com.zalbezo.gp.login

import android.widget.EditText
import com.zalbezo.eyousdklib.R
import com.zalbezo.server.PlatformServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.GameTest

@RunWith(RobolectricTestRunner::class)
class AccountLoginTest : GameTest() {

    @Test
    fun accountLoginHandsTheUidToTheEngine() {
        startGame()
        call("LoginRequest")
        val login = shownDialog()
        login.view<EditText>(R.id.et_username).setText(PlatformServer.SEED_USER)
        login.view<EditText>(R.id.et_pwd).setText(PlatformServer.SEED_PASSWORD)
        click(login.view(R.id.tv_login))
        waitUntil { engineReceived().isNotEmpty() }
        val uid = PlatformServer.accounts.values.first { it.username == PlatformServer.SEED_USER }.uid
        assertEquals(listOf("SDKPlatform.LoginRequest({\"uid\":\"$uid\"})"), engineReceived())
    }
}
