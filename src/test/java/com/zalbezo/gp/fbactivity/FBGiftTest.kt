/*
 * Logs in a password account, reports a role and opens the Facebook gift dialog through
 * OpenAppStore, then checks its three pages: the like list and its link, the share claim, and
 * friend invites through FacebookStandInActivity. A page is reached by clicking its tab and taking
 * the one child of the vp_gift pager of the page's type. What each page sent to PlatformServer is
 * read from the recorded calls, and closed share and invite campaigns are checked by their toasts.
 */
package com.zalbezo.gp.fbactivity

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.FacebookStandInActivity
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.fbactivity.ui.GiftInviteView
import com.zalbezo.gp.fbactivity.ui.GiftLikeView
import com.zalbezo.gp.fbactivity.ui.GiftShareView
import com.zalbezo.gp.utils.SpUtils
import com.zalbezo.server.PlatformServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import testsupport.GameTest
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FBGiftTest : GameTest() {

    /** Logged in and role reported (type 103), as the game does before OpenAppStore; the gift dialog open. */
    private fun openGifts(): Dialog {
        startGame()
        // An account 900002/fb_player/123456 added before the login; its uid 900002 shows up again
        // in the like list request.
        PlatformServer.accounts["900002"] = PlatformServer.Account("900002", "fb_player", "123456", "", false)
        call("LoginRequest")
        val login = shownDialog()
        login.view<EditText>(R.id.et_username).setText("fb_player")
        login.view<EditText>(R.id.et_pwd).setText("123456")
        click(login.view(R.id.tv_login))
        // The login counts as done once the game engine has received a message.
        waitUntil { engineReceived().isNotEmpty() }
        call("SubmitExtendData", """{"type":"103","role_id":"r1","real_server":"s1"}""")
        waitUntil { SpUtils.getSpValue(game, "like", "0") == "1" }
        call("OpenAppStore")
        // The dialog is settled before it is returned so its pager has laid out its pages before
        // page() looks among them.
        return shownDialog().also { settle() }
    }

    /** Runs the UI thread's layout passes too. */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /**
     * single throws if the pager holds no page of type T or more than one, for example when the
     * tab click did not bring its page in.
     */
    private inline fun <reified T : View> Dialog.page(tab: Int): T {
        click(view(tab))
        settle()
        val pager = view<ViewGroup>(R.id.vp_gift)
        return (0 until pager.childCount).map { pager.getChildAt(it) }.filterIsInstance<T>().single()
    }

    /**
     * Parameters of the newest recorded call with that name, searched on a copy of the list; last
     * throws when the call was never made.
     */
    private fun lastCall(name: String) = ArrayList(PlatformServer.calls).last { it.first == name }.second

    @Test
    fun openAppStoreShowsTheLikeListItsLinkAndExplainText() {
        val gifts = openGifts()
        assertEquals(View.VISIBLE, gifts.view<View>(R.id.iv_like_msg).visibility)
        val like = gifts.page<GiftLikeView>(R.id.like_rl)
        // The adapter must hold two items before settle binds their views and the texts are read.
        waitUntil { like.findViewById<RecyclerView>(R.id.rv_like).adapter!!.itemCount == 2 }
        settle()
        assertTrue(texts(like).containsAll(listOf("Official page", "Like our page for 100 gold")))
        // The like list request carries the server and role from the role report and the login's
        // uid.
        assertEquals(listOf("s1", "r1", "900002"), listOf("serverid", "roleid", "uid").map { lastCall("getFBLikeList")[it] })

        click(like.findViewById(R.id.tv_like))
        val open = shadowOf(game).nextStartedActivity
        // The like link opens as an ACTION_VIEW intent to the page from the server's list.
        assertEquals(Intent.ACTION_VIEW to "http://127.0.0.1:18080/static/fb_page.html", open.action to open.dataString)
        click(like.findViewById(R.id.tv_explain))
        assertEquals("Like our pages to get gifts.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theShareClaimNamesTheShareAndMarksItSent() {
        val share = openGifts().page<GiftShareView>(R.id.share_rl)
        val button = share.findViewById<TextView>(R.id.btn_share_gift)
        // The share data has arrived once show_data_ll is visible, so the button text is read only
        // after that.
        waitUntil { share.findViewById<View>(R.id.show_data_ll).visibility == View.VISIBLE }
        assertEquals(game.getString(R.string.share_gift_send), button.text)
        click(button)
        waitUntil { button.text == game.getString(R.string.share_gift_hadsend) }
        // The claim sends sendpack "1" with shareid "1".
        assertEquals(listOf("1", "1"), listOf("sendpack", "shareid").map { lastCall("getFBShare")[it] })
    }

    @Test
    fun friendsPickedThroughFacebookAreSavedAndCounted() {
        val invite = openGifts().page<GiftInviteView>(R.id.invite_rl)
        val count = invite.findViewById<TextView>(R.id.tv_invite_friends)
        // (0/5) shows the invite data loaded with no friends yet; settle lays out the rows before
        // the first one is clicked.
        waitUntil { count.text.contains("(0/5)") }
        settle()
        click(invite.findViewById<RecyclerView>(R.id.rv_invite).getChildAt(0))
        val request = shadowOf(game).nextStartedActivityForResult.intent
        // The friend picker's result is built from its own request and delivered with RESULT_OK,
        // after which the count has to reach (2/5).
        shadowOf(game).receiveResult(request, Activity.RESULT_OK, FacebookStandInActivity.answer(request))
        waitUntil { count.text.contains("(2/5)") }
        // single requires exactly one save call with saveinvite "1", and its invitefbid is the
        // picked friend ids joined with "|".
        val saved = ArrayList(PlatformServer.calls).single { it.first == "getFBInviteList" && it.second["saveinvite"] == "1" }.second
        assertEquals(FacebookStandInActivity.TEST_FRIEND_IDS.joinToString("|"), saved["invitefbid"])
    }

    @Test
    fun closedCampaignsSaySo() {
        // Both campaigns are closed on the server before the dialog opens.
        PlatformServer.shareOpen = false
        PlatformServer.inviteOpen = false
        openGifts()
        val toasts = listOf(R.string.has_no_share_event, R.string.has_no_invite_friend_event).map { game.getString(it) }
        // showedToast looks through every toast shown, not only the latest, so the two may come in
        // either order.
        waitUntil { toasts.all { ShadowToast.showedToast(it) } }
    }
}
