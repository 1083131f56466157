/*
 * Runs the customer-service requests through IMModelImpl inside activity.launchCoroutine and hands
 * each parsed result to a listener inside onMainThread. The token path sends status "1" to
 * onGetTokenSuccess and any other status to onGetTokenError. The register path first checks its
 * inputs and shows loading. It reports success only when code "100" and status "1" both match, and
 * otherwise passes the server's msg to onRegisterError. The model is created on first use and
 * reused for later requests.
 */
package com.zalbezo.gp.im.controller

import android.app.Activity
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.bean.CustomerTokenData
import com.zalbezo.gp.bean.EyouRegResultData
import com.zalbezo.gp.im.callback.OnRequestCustomerTokenListener
import com.zalbezo.gp.im.model.IMModelImpl
import com.zalbezo.gp.login.register.callback.OnRequestRegisterListener
import com.zalbezo.gp.network.launchCoroutine
import com.zalbezo.gp.network.onMainThread
import com.zalbezo.gp.utils.StringUtils

class IMController {
    val mModelImpl: IMModelImpl by lazy { IMModelImpl() }

    fun getCustomerToken(activity: Activity, serverId: String, roleId: String, sdkUid: String, onRequestCustomerTokenListener: OnRequestCustomerTokenListener) {
        // Unlike registration, this request calls no showLoading on the listener.
        activity.launchCoroutine( {
            val data = mModelImpl.getCustomerToken(activity, serverId, roleId, sdkUid)
            onMainThread {
                customerTokenCallback(data, onRequestCustomerTokenListener)
            }
        }, {}, true)
    }

    fun getRegisterForEyou(activity: Activity , username: String, pwd: String, email: String, onRequestRegisterListener: OnRequestRegisterListener)  {
        // A blank username or password fails at once with a localized message, before loading is
        // shown or any request starts.
        if (StringUtils.isNullOrEmpty(username) || StringUtils.isNullOrEmpty(pwd)) {
            val error = activity.getString(R.string.username_password_uncomplete_text)
            onRequestRegisterListener.onRegisterError(error)
            return
        }
        onRequestRegisterListener.showLoading()
        activity.launchCoroutine({
            val result = mModelImpl.getRegisterForEyou(activity, username, pwd, email)
            onMainThread {
                registerResultCallback(result, onRequestRegisterListener)
            }
        }, {
            onRequestRegisterListener.dismissLoading()
        }, true)
    }

    /**
     * Status "1" carries the token for IMActivity; anything else ends the request quietly.
     */
    private fun customerTokenCallback(data: CustomerTokenData, listener: OnRequestCustomerTokenListener) {
        if (data.status == "1") {
            // If token is nullable, a null value becomes the text "null" here rather than failing.
            listener.onGetTokenSuccess(data.token.toString())
        } else {
            listener.onGetTokenError()
        }
    }

    /**
     * Read like RegisterController.parseData, but this throwaway account only opens customer
     * service, so nothing is stored as the player's login.
     */
    private fun registerResultCallback(result: EyouRegResultData, listener: OnRequestRegisterListener) {
        // Loading is dismissed before either outcome is reported, so the listener sees it closed
        // in both cases.
        listener.dismissLoading()
        // Both fields must match; for example, code "100" with status "0" goes to onRegisterError
        // with the server's msg.
        if ("100" == result.code && "1" == result.status) {
            listener.onRegisterSuccess(result.uid.toString())
        } else {
            listener.onRegisterError(result.msg.toString())
        }
    }

}
