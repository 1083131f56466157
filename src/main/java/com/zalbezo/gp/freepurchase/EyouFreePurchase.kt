/*
 * Asks the server whether a payment qualifies for a free purchase and shows a dialog on the given
 * activity for the answer. getFreePurchaseInfo keeps the PayParam and hands its fields to a
 * FreePurchaseController, passing this object as the listener. The controller then calls exactly
 * one of the four callbacks. Each callback opens a dialog, and the two purchase dialogs reuse the
 * stored PayParam.
 */
package com.zalbezo.gp.freepurchase

import android.app.Activity
import android.graphics.Color
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.freepurchase.callback.OnRequestFreePurchaseInfoListener
import com.zalbezo.gp.freepurchase.controller.FreePurchaseController
import com.zalbezo.gp.freepurchase.ui.FreePurchaseActionDialog
import com.zalbezo.gp.freepurchase.ui.FreePurchaseInfoDialog
import com.zalbezo.gp.model.PayParam
import com.zalbezo.gp.widget.CommonDialog

class EyouFreePurchase private constructor(private val activity: Activity): OnRequestFreePurchaseInfoListener {

    /**
     * Set by getFreePurchaseInfo. onPurchase and onPurchased read it, so they would throw
     * UninitializedPropertyAccessException if reached before that call.
     */
    private lateinit var mPayParam: PayParam
    private var mController: FreePurchaseController = FreePurchaseController()

    companion object {
        /** A new instance on [activity] each time, so no dialog is shown on an activity that is gone. */
        fun getInstance(activity: Activity) = EyouFreePurchase(activity)
    }

    fun getFreePurchaseInfo(payParam: PayParam) {
        // Stored before the request starts; each call has its own instance and PayParam.
        mPayParam = payParam
        mController.getFreePurchaseInfo(activity, mPayParam.serverId, mPayParam.roleid, mPayParam.sdkuid, mPayParam.googleSku, this)
    }

    /**
     * The controller calls this for status "0". The status is ignored here; only the banner and
     * the stored PayParam reach the info dialog.
     */
    override fun onPurchase(status: String, bannerUrl: String) {
        FreePurchaseInfoDialog(activity, bannerUrl, mPayParam)
    }

    /**
     * The controller calls this for status "1" and opens the action dialog instead of the info
     * dialog.
     */
    override fun onPurchased(status: String, bannerUrl: String) {
        FreePurchaseActionDialog(activity, bannerUrl, mPayParam)
    }

    /**
     * Reached when the server code is 1 but the status is neither "0" nor "1".
     */
    override fun onExpired() {
        CommonDialog.Builder(activity)
            .setMessage(activity.getString(R.string.activity_expired))
            .setMessageColor(Color.BLACK)
            .setPositiveButton(R.string.confirm_text) { dialog, _ ->
                dialog.dismiss()
            }.create().show()
    }

    /**
     * Shows the server's msg text unchanged, with a single confirm button that dismisses the
     * dialog.
     */
    override fun onError(error: String) {
        CommonDialog.Builder(activity)
            .setMessage(error)
            .setMessageColor(Color.BLACK)
            .setPositiveButton(R.string.confirm_text) { dialog, _ ->
                dialog.dismiss()
            }.create().show()
    }
}
