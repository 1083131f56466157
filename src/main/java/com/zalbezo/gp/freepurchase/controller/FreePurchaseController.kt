/*
 * Runs the two free-purchase requests through launchCoroutine and sends their results to listener
 * callbacks on the main thread. Each request reads one model call in the first block. It then
 * switches to the main thread and branches on the response code, where 1 means success. The info
 * request turns its status into a choice among three callbacks. The action request shows a loading
 * view for its whole run.
 */
package com.zalbezo.gp.freepurchase.controller

import android.app.Activity
import com.zalbezo.gp.freepurchase.callback.OnRequestFreePurchaseActionListener
import com.zalbezo.gp.freepurchase.callback.OnRequestFreePurchaseInfoListener
import com.zalbezo.gp.freepurchase.model.FreePurchaseModelImpl
import com.zalbezo.gp.network.launchCoroutine
import com.zalbezo.gp.network.onMainThread

class FreePurchaseController {

    /**
     * Built on first use and shared by both requests made through this controller.
     */
    private val mModelImpl by lazy { FreePurchaseModelImpl() }

    fun getFreePurchaseInfo(
        activity: Activity,
        serverId: String,
        roleId: String,
        sdkUid: String,
        sku: String,
        onRequestFreePurchaseInfoListener: OnRequestFreePurchaseInfoListener) {
        launchCoroutine(
            activity,
            {
                val data = mModelImpl.getFreePurchaseInfo(activity, serverId, roleId, sdkUid, sku)

                onMainThread {
                    // Drops the result if the activity is closing, so no dialog is opened on it.
                    if (activity.isFinishing) return@onMainThread
                    if (data.code == 1) {
                        // For example, code 1 with status "1" calls onPurchased, while code 1 with
                        // status "2" calls onExpired.
                        when (data.status) {
                            "0" -> onRequestFreePurchaseInfoListener.onPurchase(data.status, data.bannerUrl)
                            "1" -> onRequestFreePurchaseInfoListener.onPurchased(data.status, data.bannerUrl)
                            else -> onRequestFreePurchaseInfoListener.onExpired()
                        }
                    } else {
                        // Any code other than 1 is treated as an error and passes along the
                        // server's msg.
                        onRequestFreePurchaseInfoListener.onError(data.msg)
                    }
                }
            }, {

            },
            true
        )
    }

    fun getFreePurchaseAction(
        activity: Activity,
        serverId: String,
        roleId: String,
        sdkUid: String,
        orderId: String,
        action: String,
        onRequestFreePurchaseActionListener: OnRequestFreePurchaseActionListener) {
        // Called on the caller's thread before the coroutine starts, so the loading view shows at
        // once.
        onRequestFreePurchaseActionListener.showLoading()
        launchCoroutine(
            activity,
            {
                val data = mModelImpl.getFreePurchaseAction(activity, serverId, roleId, sdkUid, orderId, action)

                onMainThread {
                    // Dismissed before either result callback runs, so the result dialog never
                    // sits under the loading view.
                    onRequestFreePurchaseActionListener.dismissLoading()
                    if (data.code == 1) {
                        // Hands back the same action string it was given, so one listener can tell
                        // which action finished.
                        onRequestFreePurchaseActionListener.onSuccess(action)
                    } else {
                        onRequestFreePurchaseActionListener.onError(action, data.msg)
                    }
                }
            }, {
                // launchCoroutine's second block also clears the loading view, while the info
                // request leaves its own second block empty.
                onRequestFreePurchaseActionListener.dismissLoading()
            },
            true
        )
    }
}
