/*
 * Drives the game through SDKDelegate the way the engine does, using GameTest's helpers to start
 * the game, make calls, wait, run the main looper and read dialogs and the messages sent back to
 * the engine. PlatformServer and the AppsFlyer, Facebook, Firebase and Adjust classes expose what
 * they received, and the tests assert on those lists and on stored preferences. Most tests start
 * the game, some log the seeded account in through the login dialog, and then one engine call is
 * checked. Server answers arrive on other threads, so results are awaited with waitUntil. A short
 * sleep is used only where a test shows that nothing happens.
 */
package com.dravirel.xjhx

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.widget.CheckBox
import android.widget.EditText
import com.adjust.sdk.Adjust
import com.appsflyer.AppsFlyerLib
import com.facebook.AccessToken
import com.facebook.appevents.AppEventsLogger
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.SignInStandInActivity
import com.google.firebase.analytics.FirebaseAnalytics
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.model.Placement
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener
import com.zalbezo.eyousdklib.R
import com.zalbezo.ironsourcesdk.IronSourceManager
import com.zalbezo.gp.floats.ui.FloatLayout
import com.zalbezo.gp.utils.SpUtils
import com.zalbezo.server.PlatformServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import testsupport.GameTest
import java.io.File
import java.util.Date
import kotlin.concurrent.thread

/** The engine's calls through SDKDelegate. */
@RunWith(RobolectricTestRunner::class)
class SDKDelegateTest : GameTest() {

    /**
     * Reads a preference the SDK stored, with an empty default, so waitUntil can poll until a
     * server answer writes the value.
     */
    private fun sp(key: String) = SpUtils.getSpValue(game, key, "")

    /**
     * Copies the list before filtering, because server threads may still be appending to it. Each
     * entry pairs a request name with its parameters, and the result keeps the parameters of the
     * named request in arrival order.
     */
    private fun served(call: String) = ArrayList(PlatformServer.calls).filter { it.first == call }.map { it.second }

    /** Starts the game and logs the seeded account in through the login screen; its uid. */
    private fun startAndLogin(autoLogin: Boolean = false): String {
        // Clears entries left in debts by an earlier test, so they cannot affect this start and
        // login.
        PlatformServer.debts.clear()
        startGame()
        waitUntil { sp("isShowFloat") == "1" } // the server's switches have arrived
        call("LoginRequest")
        val login = shownDialog()
        login.view<EditText>(R.id.et_username).setText(PlatformServer.SEED_USER)
        login.view<EditText>(R.id.et_pwd).setText(PlatformServer.SEED_PASSWORD)
        // loginOut's test passes true and then checks that logging out stores auto_default_login
        // as "0".
        login.view<CheckBox>(R.id.cb_auto_login).isChecked = autoLogin
        click(login.view(R.id.tv_login))
        // Login is taken as complete once the engine has received a message. The uid is then found
        // in PlatformServer's accounts by the seeded username.
        waitUntil { engineReceived().isNotEmpty() }
        return PlatformServer.accounts.values.first { it.username == PlatformServer.SEED_USER }.uid
    }

    /**
     * The extra fields must begin with a comma. For example, submit("104", ",\"role_level\":12")
     * sends {"type":"104","role_id":"r7","real_server":"s3","role_level":12}.
     */
    private fun submit(type: String, more: String = "") =
        call("SubmitExtendData", """{"type":"$type","role_id":"r7","real_server":"s3"$more}""")

    /**
     * Trackers keep their lists between calls, so tests clear them after start-up to see only the
     * events they cause.
     */
    private fun clearTrackers() {
        AppsFlyerLib.loggedEvents.clear(); AppEventsLogger.loggedEvents.clear()
        FirebaseAnalytics.loggedEvents.clear(); Adjust.trackedEvents.clear()
    }

    // ---- SubmitExtendData, CallIntFunc

    @Test
    fun roleEnteredIsTrackedEverywhereAndFetchesTheSwitchesTheEngineThenReads() {
        val uid = startAndLogin()
        clearTrackers()
        // Before the role is submitted both switches read 0; the same calls read 1 only after the
        // getActiveInfo answer has been stored.
        assertEquals(listOf(0, 0), listOf("IsShowFB", "SupportOtherPay").map { sdk.CallIntFunc(it, "") })
        submit("103")
        val ids = mapOf("serverid" to "s3", "roleid" to "r7", "sdkuid" to uid, "level" to "0")
        // Type 103 maps to game_completed, with serverid s3, roleid r7, sdkuid set to the
        // logged-in uid and level 0, because no role_level was sent.
        assertEquals(listOf("game_completed" to ids), AppsFlyerLib.loggedEvents.map { it.name to it.values })
        val fb = AppEventsLogger.loggedEvents.single()
        // Only the four expected keys are read back from the Facebook event's parameters, as
        // strings, and compared.
        assertEquals("fb_game_completed" to ids, fb.name to ids.mapValues { fb.parameters.getString(it.key) })
        assertEquals(listOf("game_completed"), FirebaseAnalytics.loggedEvents.map { it.name })
        assertEquals(listOf("gmcmpl"), Adjust.trackedEvents)
        // The switches come from an asynchronous answer, so the test polls until SupportOtherPay
        // turns to 1 and then reads IsShowFB.
        waitUntil { sdk.CallIntFunc("SupportOtherPay", "") == 1 }
        assertEquals(1, sdk.CallIntFunc("IsShowFB", ""))
        // Exactly one getActiveInfo request is made, carrying the submitted server and role and
        // the logged-in uid.
        assertEquals(listOf("s3", "r7", uid), served("getActiveInfo").single().let { listOf(it["serverid"], it["roleid"], it["uid"]) })
    }

    @Test
    fun switchesTheServerTurnsOffAreReportedAsZero() {
        startAndLogin()
        // These are set before the submit, so the getActiveInfo answer triggered by type 103
        // carries 0 for both switches.
        PlatformServer.fbFlag = "0"; PlatformServer.paymentFlag = "0"
        submit("103")
        // The stored paymentflag turning to "0" shows the answer has been handled, and only then
        // are the switches read.
        waitUntil { sp("paymentflag") == "0" }
        assertEquals(listOf(0, 0), listOf("IsShowFB", "SupportOtherPay").map { sdk.CallIntFunc(it, "") })
    }

    @Test
    fun eachTypeIsTrackedUnderItsEventAndAdjustTokenLookedUpByName() {
        // No login here: tracking needs only a started game, and none of these types asks for
        // getActiveInfo, as the last assertion checks.
        startGame()
        clearTrackers()
        submit("104", ""","role_level":12""")
        submit("106")
        submit("107")
        submit("ad_type", ""","ad_type_name":"ad_watch_reward"""")
        submit("105")
        // Only type 104 carried role_level, so it reports 12 and the other events report 0. Type
        // 105 is absent from every tracker: five submits give four events.
        assertEquals(listOf("level_up" to "12", "game_login_completed" to "0", "role_completed" to "0", "ad_watch_reward" to "0"),
            AppsFlyerLib.loggedEvents.map { it.name to it.values["level"] })
        assertEquals(listOf("fb_level_up", "fb_game_login_completed", "fb_role_completed", "fb_ad_watch_reward"),
            AppEventsLogger.loggedEvents.map { it.name })
        // Firebase gets the same four events, but only their count is checked.
        assertEquals(4, FirebaseAnalytics.loggedEvents.size)
        // no string resource is named after the ad event, so Adjust has no token for it
        assertEquals(listOf("lvlupx", "gmlogn", "rolcmp"), Adjust.trackedEvents)
        assertTrue(served("getActiveInfo").isEmpty())
    }

    @Test
    fun badJsonOrAMissingFieldIsCaughtAndNothingIsTracked() {
        startGame()
        clearTrackers()
        // Three bad inputs: text that is not JSON, a 103 without role_id, and an ad call without
        // ad_id. Each must end without an exception reaching the test and without anything being
        // tracked.
        call("SubmitExtendData", "not json")
        call("SubmitExtendData", """{"type":"103","real_server":"s3"}""")
        call("ShowAd", "{}")
        // There is no result to wait for, so the test sleeps briefly and runs the main looper to
        // let queued work finish before checking that nothing was logged.
        Thread.sleep(300); idle()
        assertTrue(AppsFlyerLib.loggedEvents.isEmpty() && Adjust.trackedEvents.isEmpty())
        assertTrue(served("getActiveInfo").isEmpty())
    }

    @Test
    fun fixedAnswersAndTheObbSearch() {
        startGame()
        // These answers need neither server nor login. Unknown names such as Other and Any give 0,
        // false and an empty string.
        assertEquals(listOf(1, 1, 0, 0, 0), listOf("SupportSharePic", "SupportAds", "IsTWArea", "GetFacebookActionCount", "Other")
            .map { sdk.CallIntFunc(it, "") })
        assertFalse(sdk.CallBoolFunc("Any", ""))
        assertEquals("", sdk.CallStringFunc("Other", ""))
        // With versionCode set to 3 and no file in the obb folder, OBBPath names version 0. After
        // main.1 is written, that existing file is returned instead.
        shadowOf(game.packageManager).getInternalMutablePackageInfo(game.packageName).versionCode = 3
        val dir = File(Environment.getExternalStorageDirectory(), "Android/obb/${game.packageName}")
        fun obb(version: Int) = File(dir, "main.$version.${game.packageName}.obb").path
        assertEquals(obb(0), sdk.CallStringFunc("OBBPath", ""))
        dir.mkdirs()
        File(obb(1)).writeText("")
        assertEquals(obb(1), sdk.CallStringFunc("OBBPath", ""))
    }

    // ---- OpenGooglePay

    @Test
    fun openGooglePayOpensTheGamesOwnStorePage() {
        startGame()
        call("OpenGooglePay")
        val market = shadowOf(game).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, market.action)
        assertEquals("market://details?id=${game.packageName}", market.dataString)
        assertEquals("com.android.vending", market.`package`)
    }

    // ---- LoginOut

    @Test
    fun loginOutSignsOutRemovesTheFloatAndTheNextLoginRequestShowsTheLoginScreen() {
        startAndLogin(autoLogin = true)
        // Puts a Google sign-in and a Facebook access token in place so the checks below can see
        // LoginOut clear both. The expiry at Long.MAX_VALUE keeps the token from being treated as
        // expired.
        Auth.GoogleSignInApi.getSignInResultFromIntent(SignInStandInActivity.answer(Intent()))
        AccessToken.setCurrentAccessToken(AccessToken("fb-token", "fb-user", Date(Long.MAX_VALUE), null))
        assertTrue(FloatLayout.getInstance(game).isAttachedToWindow)

        call("LoginOut")
        assertNull(GoogleSignIn.signedInAccount)
        assertNull(AccessToken.getCurrentAccessToken())
        assertFalse(FloatLayout.getInstance(game).isAttachedToWindow)
        assertEquals("0", sp("auto_default_login"))

        call("LoginRequest")
        // The second getLocalCurrency request shows the new LoginRequest has run. After the short
        // sleep, eyouLogin and the engine's messages still count one each, so no automatic login
        // followed and the login dialog is shown instead.
        waitUntil { served("getLocalCurrency").size == 2 }
        Thread.sleep(300); idle()
        assertEquals(1, served("eyouLogin").size)
        assertEquals(1, engineReceived().size)
        assertTrue(shownDialog().isShowing && shownDialog().findViewById<EditText>(R.id.et_username) != null)
    }

    // ---- RequestAudioPermission

    @Test
    fun audioPermissionGrantedSendsOneToTheEngine() {
        startGame()
        Adjust.trackedEvents.clear()
        // the one call the SDK answers on the caller's thread: the engine's own
        thread { sdk.callMethodCallback("RequestAudioPermission", "") }.join()
        idle()
        // Exactly one permission, RECORD_AUDIO, was asked for. Granting it sends 1 to the engine
        // and records the Adjust event sdkprv.
        assertEquals(listOf(android.Manifest.permission.RECORD_AUDIO), answerPermissionRequest(granted = true))
        assertEquals(listOf("SDKPlatform.RequestAudioPermission(1)"), engineReceived())
        assertEquals(listOf("sdkprv"), Adjust.trackedEvents)
    }

    @Test
    fun audioPermissionDeniedForGoodSendsZeroAndOffersTheSettings() {
        startGame()
        call("RequestAudioPermission")
        answerPermissionRequest(granted = false)
        assertEquals(listOf("SDKPlatform.RequestAudioPermission(0)"), engineReceived())
        // texts() collects every text in the dialog's view tree, so the permission-failed message
        // is found wherever the layout places it.
        assertTrue(texts(shownDialog().window!!.decorView).contains(game.getString(R.string.permission_message_permission_failed_text)))
    }

    /** The system's answer to the permission request the game made (XXPermissions' fragment); the names asked. */
    private fun answerPermissionRequest(granted: Boolean): List<String> {
        // The permission request shows up as an activity started for result, and its names extra
        // lists the permissions asked for.
        val request = shadowOf(game).nextStartedActivityForResult.intent
        val names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)!!
        // Granting in the shadow application makes later permission checks pass, while the result
        // intent carries the per-permission answer back to the requester.
        if (granted) shadowOf(game.application).grantPermissions(*names)
        val result = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        // Every asked permission gets the same result, as the IntArray is filled with one value.
        shadowOf(game).receiveResult(request, Activity.RESULT_OK, Intent()
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, IntArray(names.size) { result }))
        idle()
        return names.toList()
    }

    // ---- SharePic

    @Test
    fun sharePicSharesTheImageThroughTheFileProvider() {
        startGame()
        // filesDir is exposed by the FileProvider under the files path, so the shared URI is the
        // provider authority followed by files/shot.png.
        val pic = File(game.filesDir, "shot.png").apply { writeBytes(byteArrayOf(1)) }
        call("SharePic", """{"imageurl":"${pic.path}"}""")
        val chooser = shadowOf(game).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND to "image/*", send.action to send.type)
        assertEquals(Uri.parse("content://com.dravirel.xjhx.fileprovider/files/shot.png"),
            send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java))
        // Without this read grant the receiving app could not open the content URI.
        assertTrue(send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }

    @Test
    fun aPictureOutsideTheProvidersPathsIsNotShared() {
        startGame()
        // /proc lies outside every provider path, so no URI can be made for it and no chooser is
        // started.
        call("SharePic", """{"imageurl":"/proc/shot.png"}""")
        assertNull(shadowOf(game).nextStartedActivity)
    }

    // ---- ShowAd

    @Test
    fun showAdPlaysTheRewardedVideoForThePlacementWithTheServerParamsAndUserId() {
        Robolectric.buildActivity(AuthorizationActivity::class.java).setup() // the launcher initialises IronSource
        val uid = startAndLogin()
        submit("103")
        val played = ArrayList<String>()
        // The listener records each rewarded placement. played is checked right after call(), so
        // the reward must be reported before call() returns.
        IronSource.setLevelPlayRewardedVideoListener(object : LevelPlayRewardedVideoListener {
            override fun onAdOpened(adInfo: AdInfo) {}
            override fun onAdRewarded(placement: Placement, adInfo: AdInfo) { played += placement.placementName }
            override fun onAdClosed(adInfo: AdInfo) {}
            override fun onAdAvailable(adInfo: AdInfo) {}
            override fun onAdUnavailable() {}
            override fun onAdClicked(placement: Placement, adInfo: AdInfo) {}
            override fun onAdShowFailed(error: IronSourceError, adInfo: AdInfo) {}
        })
        call("ShowAd", """{"ad_id":"daily_chest"}""")
        assertEquals(listOf("daily_chest"), played)
        // The parameters combine the game id, the server and role from the submitted 103 data,
        // os_type 1 and the placement passed to ShowAd.
        assertEquals(mapOf("game_id" to "1000100", "server_id" to "s3", "role_id" to "r7", "os_type" to "1", "place_name" to "daily_chest"),
            IronSource.serverParameters)
        // Both the user id and the dynamic user id are set to the logged-in uid.
        assertEquals(uid to uid, IronSource.userId to IronSource.dynamicUserId)
    }

    @Test
    fun withNoVideoLoadedShowAdOnlySaysSo() {
        startGame()
        IronSource.init(game, "") // nothing loaded
        call("ShowAd", """{"ad_id":"daily_chest"}""")
        assertEquals(game.getString(R.string.ad_not), ShadowToast.getTextOfLatestToast())
        ShadowToast.reset()
        // Calls the manager directly from a daemon thread. join(3000) keeps a blocked call from
        // hanging the test, and isAlive then shows whether it returned.
        val caller = thread(isDaemon = true) { IronSourceManager.getInstance().showRewardVideo(game, "s1", "r1", "u1", "daily_chest") }
        caller.join(3000)
        assertFalse(caller.isAlive) // a caller off the UI thread returns
        // The toast from the background call appears only after idle() runs the main looper.
        idle()
        assertEquals(game.getString(R.string.ad_not), ShadowToast.getTextOfLatestToast())
    }
}
