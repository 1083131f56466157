/*
 * Checks the username and email locally, then runs the forgot-password request through
 * ForgetPwdModelImpl in a coroutine started on the activity, and turns the result into listener
 * callbacks. showLoading is called only after every check passes, so a validation error arrives
 * with no loading calls, while a completed request calls dismissLoading before parseData reports
 * the outcome.
 */
package com.zalbezo.gp.login.forgetpwd.controller

import android.app.Activity
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.bean.EyouForgetPwdResultData
import com.zalbezo.gp.login.forgetpwd.callback.OnRequestForgetPwdListener
import com.zalbezo.gp.login.forgetpwd.model.ForgetPwdModelImpl
import com.zalbezo.gp.network.launchCoroutine
import com.zalbezo.gp.network.onMainThread
import com.zalbezo.gp.utils.LogUtil
import com.zalbezo.gp.utils.StringUtils

class ForgetPwdController {

    /**
     * Built on first use, so calls that fail validation never create the model.
     */
    val mModelImpl: ForgetPwdModelImpl by lazy { ForgetPwdModelImpl() }

    fun getForgetPwd(
        activity: Activity,
        username: String,
        email: String,
        onRequestForgetPwdListener: OnRequestForgetPwdListener
    ) {
        // The checks stop at the first failure. For example, an empty username with a malformed
        // email reports only the username message.
        if (StringUtils.isNullOrEmpty(username)) {
            val message = activity.getString(R.string.account_username_input_text)
            onRequestForgetPwdListener.onForgetPwdError(message)
            return
        }

        if (StringUtils.isNullOrEmpty(email)) {
            val message = activity.getString(R.string.email_uncomplete_text)
            onRequestForgetPwdListener.onForgetPwdError(message)
            return
        }

        if (!StringUtils.isEmail(email)) {
            val message = activity.getString(R.string.email_verification_failure_text)
            onRequestForgetPwdListener.onForgetPwdError(message)
            return
        }

        onRequestForgetPwdListener.showLoading()

        // Both the result path and onFailed call dismissLoading, which balances the earlier
        // showLoading.
        activity.launchCoroutine(onLaunch = {
            val forgetPwdInfo = mModelImpl.getForgetPwd(activity, username, email)
            onMainThread {
                LogUtil.d("forgetPwd onResult:${forgetPwdInfo}")
                onRequestForgetPwdListener.dismissLoading()
                parseData(activity, forgetPwdInfo, onRequestForgetPwdListener)
            }
        }, onFailed = {
            onRequestForgetPwdListener.dismissLoading()
        }, true)
    }

    fun parseData(
        activity: Activity,
        resultData: EyouForgetPwdResultData,
        onRequestForgetPwdListener: OnRequestForgetPwdListener
    ) {
        // Success needs both status "1" and code "100". A status of "1" with any other code still
        // counts as an error.
        if (resultData.status == "1" && resultData.code == "100") {
            onRequestForgetPwdListener.onForgetPwdSuccess()
        } else {
            // Codes "308" and "310" get fixed localized text, and any other code passes the
            // server's msg through.
            when (resultData.code) {
                "308" -> onRequestForgetPwdListener.onForgetPwdError(activity.getString(R.string.email_error_code_303_text))
                "310" -> onRequestForgetPwdListener.onForgetPwdError(activity.getString(R.string.email_error_code_307_text))
                else -> onRequestForgetPwdListener.onForgetPwdError(resultData.msg.toString())
            }
        }
    }
}
