/*
 * Checks registration input, runs the request through launchCoroutine, and hands the result back
 * inside onMainThread. getRegisterForEyou shows loading before the request and dismisses it on
 * both the result path and the error path. parseData then turns the response code into exactly one
 * listener call. On success it saves the user id, username, encrypted password and an istour value
 * of "0" through SpUtils.
 */
package com.zalbezo.gp.login.register.controller

import android.app.Activity
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.bean.EyouRegResultData
import com.zalbezo.gp.login.register.callback.OnRequestRegisterListener
import com.zalbezo.gp.login.register.model.RegisterModelImpl
import com.zalbezo.gp.network.launchCoroutine
import com.zalbezo.gp.network.onMainThread
import com.zalbezo.gp.utils.AESEncode
import com.zalbezo.gp.utils.SpUtils
import com.zalbezo.gp.utils.StringUtils

class RegisterController {

    /**
     * Created on first use and kept for the life of this controller.
     */
    val mModelImpl by lazy { RegisterModelImpl() }

    /**
     * Eyou 账号注册
     */
    fun getRegisterForEyou(
        activity: Activity,
        username: String,
        pwd: String,
        email: String,
        onRequestRegisterListener: OnRequestRegisterListener
    ) {
        // Only username and password are required here; an empty email still reaches the server.
        if (StringUtils.isNullOrEmpty(username) || StringUtils.isNullOrEmpty(pwd)) {
            onRequestRegisterListener.onRegisterError(activity.getString(R.string.username_password_uncomplete_text))
            return
        }
        onRequestRegisterListener.showLoading()
        launchCoroutine(
            activity,
            {
                val data = mModelImpl.getRegisterForEyou(activity, username, pwd, email)
                onMainThread {
                    onRequestRegisterListener.dismissLoading()
                    // A null result gets no success or error callback, so the caller only sees
                    // loading end.
                    data?.let {
                        parseData(activity, username, pwd, it, onRequestRegisterListener)
                    }
                }
            },
            // 请求出错时关闭加载框
            { onRequestRegisterListener.dismissLoading() },
            true
        )
    }

    fun parseData(
        activity: Activity,
        username: String,
        password: String,
        resultData: EyouRegResultData,
        onRequestRegisterListener: OnRequestRegisterListener
    ) {
        // Success needs code "100" and status "1" together; code "100" with any other status
        // matches no branch below and reports the server msg.
        if ("100" == resultData.code && "1" == resultData.status) {
            // The listener runs before the values are saved, so reading them inside the callback
            // may still return the previous account.
            onRequestRegisterListener.onRegisterSuccess(resultData.uid.toString())
            SpUtils.putSpValue(activity, "userId", resultData.uid.toString())
            SpUtils.putSpValue(activity, "username", username)
            // The password is saved only in AESEncode-encrypted form.
            SpUtils.putSpValue(
                activity,
                "password",
                AESEncode().encrypt(password))
            SpUtils.putSpValue(activity, "istour", "0")
        } else {
            // Known codes map to localized strings; any other code shows msg, and toString() turns
            // a null msg into the text "null".
            when (resultData.code) {
                "101" -> onRequestRegisterListener.onRegisterError(activity.getString(R.string.username_verification_failure_text))
                "103" -> onRequestRegisterListener.onRegisterError(activity.getString(R.string.password_verification_failure_text))
                "105" -> onRequestRegisterListener.onRegisterError(activity.getString(R.string.email_verification_failure_text))
                "401" -> onRequestRegisterListener.onRegisterError(activity.getString(R.string.username_already_exists_text))
                "102" -> onRequestRegisterListener.onRegisterError(activity.getString(R.string.program_error_text))
                else -> onRequestRegisterListener.onRegisterError(resultData.msg.toString())
            }
        }
    }
}
