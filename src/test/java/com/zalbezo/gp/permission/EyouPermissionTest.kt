/*
 * Checks EyouPermission's start dialog for the three READ_MEDIA permissions, recording each
 * listener answer as "granted" or "denied". When the permissions are missing, tapping next_rl
 * starts a request for exactly those names in that order. Granting them and answering the request
 * reports granted once, closes the dialog, and tracks only the "sdkprv" Adjust event. When they
 * are already granted, the listener answers at once and no dialog is added.
 */
package com.zalbezo.gp.permission

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import com.adjust.sdk.Adjust
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.listener.OnPermissionListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testsupport.GameTest

/** EyouPermission's start dialog for the media permissions. */
@RunWith(RobolectricTestRunner::class)
class EyouPermissionTest : GameTest() {
    private val results = ArrayList<String>()
    private val listener = object : OnPermissionListener {
        override fun onSuccess() { results += "granted" }
        override fun onFail() { results += "denied" }
    }
    private val media = listOf(EyouPermission.READ_MEDIA_IMAGES, EyouPermission.READ_MEDIA_VIDEO, EyouPermission.READ_MEDIA_AUDIO)

    @Test
    fun startDialogAsksForTheMediaPermissionsAndClosesWhenTheyAreGranted() {
        startGame()
        // Cleared after startup, so only events from the permission flow are compared.
        Adjust.trackedEvents.clear()
        EyouPermission.init().showPermissionDialog(game, listener)
        val dialog = shownDialog()
        click(dialog.view(R.id.next_rl))
        val request = shadowOf(game).nextStartedActivityForResult.intent
        assertEquals(media, request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)!!.toList())
        // The shadow application must hold the grants too, since the result intent alone does not
        // change what the permission checks see.
        shadowOf(game.application).grantPermissions(*media.toTypedArray())
        shadowOf(game).receiveResult(request, Activity.RESULT_OK, Intent()
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, media.toTypedArray())
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, IntArray(3)))
        idle()
        assertEquals(listOf("granted"), results)
        assertFalse(dialog.isShowing)
        assertEquals(listOf("sdkprv"), Adjust.trackedEvents)
    }

    @Test
    fun alreadyGrantedAnswersAtOnceWithoutTheDialog() {
        startGame()
        shadowOf(game.application).grantPermissions(*media.toTypedArray())
        val before = ShadowDialog.getShownDialogs().size
        EyouPermission.init().showPermissionDialog(game, listener)
        // Asserted right after the call with no idle, so the answer must come synchronously.
        assertEquals(listOf("granted"), results)
        assertEquals(before, ShadowDialog.getShownDialogs().size)
    }
}
