/*
 * Wraps the LINE SDK login flow. init builds the API client. getLineSdkInfo checks on a worker
 * thread whether the stored token verifies; if it does, it returns the token and user ID at once,
 * otherwise it starts the LINE login activity. onActivityResult finishes that login and reports
 * through the same listener. The client and listener are lateinit fields, so init must precede
 * every other call and getLineSdkInfo must precede onActivityResult, or reading them throws.
 * Listener callbacks run on the background executor, not the main thread.
 */
package com.zalbezo.gp.line

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.AsyncTask
import com.zalbezo.common.R
import com.zalbezo.gp.utils.LogUtil
import com.linecorp.linesdk.LineApiResponseCode
import com.linecorp.linesdk.Scope
import com.linecorp.linesdk.api.LineApiClient
import com.linecorp.linesdk.api.LineApiClientBuilder
import com.linecorp.linesdk.auth.LineAuthenticationParams
import com.linecorp.linesdk.auth.LineLoginApi

object LineManager {
    private lateinit var lineApiClient: LineApiClient
    private lateinit var mOnLineSdkListener: OnLineSdkListener
    /**
     * This request code is matched in onActivityResult to tell the LINE login result apart from
     * other activity results.
     */
    const val LINE_REQUEST_CODE = 1100

    fun init(activity: Activity, channelId: String) {
        LogUtil.d("line channel_id:$channelId")
        // This replaces any earlier client, and every later call goes through this instance.
        lineApiClient = LineApiClientBuilder(activity, channelId).build()
    }



    @SuppressLint("StaticFieldLeak", "NewApi")
    fun getLineSdkInfo(activity: Activity, channelId: String, onLineSdkListener: OnLineSdkListener) {
        // The listener is kept so onActivityResult can report the outcome of a login started here.
        this.mOnLineSdkListener = onLineSdkListener
        // SDK calls make network requests, so they run on the shared thread pool instead of the
        // caller's thread.
        AsyncTask.THREAD_POOL_EXECUTOR.execute {
            val responseCode = lineApiClient.verifyToken().responseCode
            LogUtil.d("line responseCode:$responseCode")
            // A verified token means the user is already logged in. Otherwise the login screen is
            // launched and the outcome arrives later through onActivityResult.
            val success = lineApiClient.verifyToken().isSuccess
            try {
                if (success) {
                    val accessToken =
                        lineApiClient.currentAccessToken.responseData.tokenString
                    val lineUserId = lineApiClient.profile.responseData.userId
                    LogUtil.d("line result: lineUserId:$lineUserId")
                    mOnLineSdkListener.onSuccess(accessToken, lineUserId)
                } else {
                    val loginRequestOptions =
                        LineAuthenticationParams.Builder().scopes(listOf(Scope.PROFILE))
                            .build()
                    val loginIntent =
                        LineLoginApi.getLoginIntent(activity, channelId, loginRequestOptions)
                    activity.startActivityForResult(loginIntent, LINE_REQUEST_CODE)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                mOnLineSdkListener.onError(activity.getString(R.string.line_connect_error))
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    fun logout() {
        // Logout runs in the background and its result is not reported to any listener.
        AsyncTask.THREAD_POOL_EXECUTOR.execute { lineApiClient.logout() }
    }

    fun onActivityResult(activity : Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        // Other request codes are ignored, so the host activity can forward every result here.
        if (requestCode == LINE_REQUEST_CODE) {
            AsyncTask.THREAD_POOL_EXECUTOR.execute {
                val loginResult = LineLoginApi.getLoginResultFromIntent(data)
                LogUtil.d("LineApiResponseCode:${loginResult.errorData}")
                when (loginResult.responseCode) {
                    LineApiResponseCode.SUCCESS -> try {
                        val accessToken =
                            lineApiClient.currentAccessToken.responseData.tokenString
                        val lineUserId =
                            lineApiClient.profile.responseData.userId
                        LogUtil.d("line result: lineUserId:$lineUserId")
                        mOnLineSdkListener.onSuccess(accessToken, lineUserId)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        mOnLineSdkListener.onError(activity.getString(R.string.line_connect_error))
                    }
                    LineApiResponseCode.CANCEL -> mOnLineSdkListener.onCancel()
                    else -> {
                        // For any other response, the HTTP status is appended directly to the
                        // error text; for example, a 401 produces the connect-error text followed
                        // by "401".
                        val httpResponseCode = loginResult.errorData.httpResponseCode.toString()
                        mOnLineSdkListener.onError(activity.getString(R.string.line_connect_error) + httpResponseCode)
                    }
                }
            }
        }
    }
}
