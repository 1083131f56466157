package com.zalbezo.gp.googlepay

import android.content.Intent
import android.widget.EditText
import com.android.billingclient.api.AccountIdentifiers
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.listener.OnGooglePayListener
import com.zalbezo.server.PlatformServer
import org.robolectric.Shadows.shadowOf
import testsupport.GameTest

/** Pay-area helpers: a player logged in through "LoginRequest", the pay listener's record, held store purchases. */
internal object PayTestSupport {
    const val PLAYER = "pay_player"
    const val PASSWORD = "pw1234"

    /** Starts the game and logs in [user] (default: a player with no debts) through the login screen; returns the uid. */
    fun GameTest.loginGame(user: String = PLAYER, password: String = PASSWORD): String {
        if (user == PLAYER) PlatformServer.accounts["700001"] = PlatformServer.Account("700001", PLAYER, PASSWORD, "", false)
        startGame()
        call("LoginRequest")
        val login = shownDialog()
        login.view<EditText>(R.id.et_username).setText(user)
        login.view<EditText>(R.id.et_pwd).setText(password)
        click(login.view(R.id.tv_login))
        waitUntil { engineReceived().any { it.startsWith("SDKPlatform.LoginRequest") } }
        return PlatformServer.accounts.values.first { it.username == user }.uid
    }

    /** The activities the game has started since the last look. */
    fun GameTest.startedActivities(): List<Intent> = generateSequence { shadowOf(game).nextStartedActivity }.toList()

    /** What the pay listener heard, in order ("success" / "fail"). */
    class Heard : OnGooglePayListener, ArrayList<String>() {
        override fun onSuccess() { add("success") }
        override fun onFaile() { add("fail") }
    }

    /** A purchase the store holds unconsumed (bought earlier or granted), made with the given flow ids. */
    fun hold(packageName: String, sku: String, orderId: String?, profileId: String?, token: String = "held_$sku"): Purchase {
        val ids = AccountIdentifiers::class.java.getDeclaredConstructor(String::class.java, String::class.java)
            .apply { isAccessible = true }.newInstance(orderId, profileId)
        val purchase = Purchase::class.java.getDeclaredConstructor(String::class.java, String::class.java, String::class.java,
            Long::class.javaPrimitiveType, String::class.java, AccountIdentifiers::class.java)
            .apply { isAccessible = true }
            .newInstance("GPA.0000-0000-0000-00000", packageName, sku, 0L, token, ids)
        BillingClient.heldPurchases.add(purchase)
        return purchase
    }
}
