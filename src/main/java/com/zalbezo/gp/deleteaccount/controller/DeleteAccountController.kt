/*
 * Runs the delete-account request and reports back through an OnRequestDeleteAccountListener. It
 * calls showLoading first. When a result arrives it calls dismissLoading plus either success or
 * error. When launchCoroutine takes its onFailed path, only dismissLoading is called.
 */
package com.zalbezo.gp.deleteaccount.controller

import android.app.Activity
import com.zalbezo.gp.deleteaccount.callback.OnRequestDeleteAccountListener
import com.zalbezo.gp.deleteaccount.model.DeleteAccountModelImpl
import com.zalbezo.gp.network.launchCoroutine
import com.zalbezo.gp.network.onMainThread

class DeleteAccountController {
    /**
     * 自动初始化对象
     */
    private val mModelImpl: DeleteAccountModelImpl  by lazy { DeleteAccountModelImpl() }


    fun getDeleteAccount(
        activity: Activity,
        userId: String,
        onRequestDeleteAccountListener: OnRequestDeleteAccountListener
    ) {
        onRequestDeleteAccountListener.showLoading()

        launchCoroutine(activity, block = {
            val data = mModelImpl.getDeleteAccount(activity, userId)
            onMainThread {
                onRequestDeleteAccountListener.dismissLoading()
                // A code of 1 counts as success and any other code is an error; a null msg is
                // passed on as an empty string.
                if (data.code == 1) {
                    onRequestDeleteAccountListener.onDeleteAccountSuccess()
                } else {
                    onRequestDeleteAccountListener.onDeleteAccountError(data.msg ?: "")
                }
            }
        }, onFailed = {
            onRequestDeleteAccountListener.dismissLoading()
        }, true)

    }
}
