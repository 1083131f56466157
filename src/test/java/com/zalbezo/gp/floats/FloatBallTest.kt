/*
 * Checks the float ball: being dragged and snapped to a screen edge, tucking aside with an
 * animation for its side, keeping its side across relaunches, being hidden from its menu, and the
 * menu items on the login screen. It builds on FloatGame, whose ball, params, touch, menu and
 * shown give the ball, its window position, touch input, its menu and whether it is shown. The
 * edge a drop snaps to is read from params.x and the stored is_right value.
 */
package com.zalbezo.gp.floats

import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.facebook.FacebookStandInActivity
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.im.ui.IMActivity
import com.zalbezo.gp.utils.SpUtils
import com.zalbezo.server.PlatformServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FloatBallTest : FloatGame() {

    /**
     * A drag from (10, 10) to (toX, 200), released where it ends; later() runs before the caller
     * reads the result.
     */
    private fun drag(toX: Float) {
        touch(MotionEvent.ACTION_DOWN, 10f, 10f)
        touch(MotionEvent.ACTION_MOVE, toX, 200f)
        touch(MotionEvent.ACTION_UP, toX, 200f)
        later()
    }

    private fun loginScreen() {
        gameWithSwitches()
        call("LoginRequest")
    }

    @Test
    fun ballFromInitIsDraggedSnappedTuckedAndOpensItsMenuOnItsSide() {
        // Stored before the start so init shows the ball.
        SpUtils.putSpValue(RuntimeEnvironment.getApplication(), "isShowFloat", "1")
        startGame()
        assertTrue(shown)
        // Left alone, the ball tucks on the left, with animLeft on its button.
        waitUntil { ball.isHide }
        assertSame(ball.animLeft, ball.mainBtn.animation)

        drag(290f)
        // Dropped at 290 the ball snaps right: x at least the screen width minus the ball's width,
        // and is_right stored true.
        assertTrue(params.x >= ball.screenWidth - ball.width)
        // 190 matches the 200 the drag moved to less the 10 it was touched at.
        assertEquals(190, params.y)
        assertTrue(SpUtils.getSpValue(game, "is_right", false))
        waitUntil { ball.mainBtn.animation === ball.animRight }
        // On the right the menu starts with ll_float_hide, on the left with ll_float_main, so the
        // item order follows the side.
        assertEquals(R.id.ll_float_hide, (menu() as ViewGroup).getChildAt(0).id)
        // The menu is closed so the next drag starts on the ball.
        ball.dismissPopupWindow()

        drag(100f)
        // Dropped at 100 the ball snaps to the left edge at x 0 and is_right is stored false.
        assertEquals(0, params.x)
        assertFalse(SpUtils.getSpValue(game, "is_right", true))
        assertEquals(R.id.ll_float_main, (menu() as ViewGroup).getChildAt(0).id)
    }

    @Test
    fun ballTuckedOnTheRightComesBackFromTheRight() {
        SpUtils.putSpValue(RuntimeEnvironment.getApplication(), "isShowFloat", "1")
        startGame()
        drag(290f)
        waitUntil { ball.mainBtn.animation === ball.animRight }
        touch(MotionEvent.ACTION_DOWN, 10f, 10f)
        // Touching a ball tucked on the right brings it out with animReRight.
        assertSame(ball.animReRight, ball.mainBtn.animation)
    }

    @Test
    fun ballDroppedOnTheRightIsOnTheRightAfterTwoLaunches() {
        SpUtils.putSpValue(RuntimeEnvironment.getApplication(), "isShowFloat", "1")
        startGame()
        drag(290f)
        repeat(2) {
            resetWorld() // a new launch: the SDK's objects are new, its stored settings stay
            startGame()
        }
        assertTrue(params.x >= ball.screenWidth - ball.width)
    }

    @Test
    fun hiddenBallStaysAwayUntilTheSdkIsInitialisedAgain() {
        loginScreen()
        assertTrue(shown)
        // Cancel keeps the ball; confirm removes it and stores isFloatRemove "1", which neither a
        // role report nor another LoginRequest undoes.
        pick(R.id.ll_float_hide)
        tap(R.id.tv_hide_cancel)
        assertTrue(shown)

        pick(R.id.ll_float_hide)
        tap(R.id.tv_hide_confirm)
        assertFalse(shown)
        assertEquals("1", SpUtils.getSpValue(game, "isFloatRemove", "0"))
        call("SubmitExtendData", """{"type":"103","role_id":"r1","real_server":"s1"}""")
        call("LoginRequest")
        assertFalse(shown)
    }

    @Test
    fun loginScreenMenuOpensCustomerServiceAndInfo() {
        loginScreen()
        val items = menu()
        // Before login the account item is gone from the menu.
        assertEquals(View.GONE, items.findViewById<View>(R.id.ll_float_account).visibility)
        click(items.findViewById(R.id.ll_float_customer))
        waitUntil { started().any { it.component?.className == IMActivity::class.java.name } }
        // Opening customer service also sends registerForEyou to the server.
        assertTrue(ArrayList(PlatformServer.calls).any { it.first == "registerForEyou" })

        pick(R.id.ll_float_info)
        val info = dialogWith(R.id.bbs_rl)
        // Clicking bbs_rl in the info dialog closes it.
        click(info.findViewById(R.id.bbs_rl))
        assertFalse(info.isShowing)
    }

    @Test
    fun facebookPageAndShareUseTheServersLink() {
        loginScreen()
        pick(R.id.ll_float_fb)
        val fb = dialogWith(R.id.fb_rl)
        click(fb.findViewById(R.id.fb_rl))
        var opened: Intent? = null
        // The first ACTION_VIEW intent started is the Facebook page link.
        waitUntil { opened = started().firstOrNull { it.action == Intent.ACTION_VIEW }; opened != null }
        assertEquals("http://127.0.0.1:18080/static/fb_page.html", opened!!.data.toString())

        later()
        click(fb.findViewById(R.id.share_rl))
        var share: Intent? = null
        waitUntil { share = started().firstOrNull { it.action == FacebookStandInActivity.ACTION_SHARE }; share != null }
        // The share carries the same link the page opened.
        assertEquals(opened!!.data.toString(), share!!.getStringExtra(FacebookStandInActivity.EXTRA_CONTENT_URL))
    }
}
