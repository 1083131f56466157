/*
 * Wraps Google Play services for the SDK: init starts Firebase, caches the advertising ID from a
 * worker thread, requests the FCM token asynchronously and builds the Google sign-in client.
 * Sign-in takes two steps: getGoogleLoginInfo saves the listener and launches the sign-in
 * activity, and the host activity must pass its result to onActivityResult, which reports to that
 * saved listener. The sign-in client and the listener are lateinit state in this singleton, so
 * init must run before getGoogleLoginInfo or signOut.
 */
package com.zalbezo.gp.google

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.zalbezo.gp.listener.OnGetAdvertIdListener
import com.zalbezo.gp.utils.LogUtil
import com.zalbezo.gp.utils.SpUtils
import com.zalbezo.gp.utils.StringUtils
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging

object GoogleServiceManager {

    /**
     * Request code given to startActivityForResult; onActivityResult handles only results carrying
     * this code and ignores all others.
     */
    const val RC_SIGN_IN = 9001

    /**
     * Set only by init; reading it before init throws UninitializedPropertyAccessException.
     */
    private lateinit var mGoogleSignInClient: GoogleSignInClient

    /**
     * Set by getGoogleLoginInfo, each call replacing the previous listener, and read when the
     * sign-in result comes back.
     */
    private lateinit var mOnGoogleLoginListener: OnGoogleLoginListener

    fun init(context: Context, gameId: String) {

        // fcm support
        FirebaseApp.initializeApp(context)
        // Firebase has to be initialized before initFcmToken below calls
        // FirebaseMessaging.getInstance(), which needs the default FirebaseApp.
        LogUtil.d("Firebase Fcm init")

        // get adid
        getAdvertId(context)

        initFcmToken(context)

        // 登录
        val gso =
            GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestId()
                .requestEmail().build()
        mGoogleSignInClient = GoogleSignIn.getClient(context, gso)
    }

    /**
     * Caches the advertising ID under the preference key "advertId" without notifying anyone;
     * getAdvertisingIdInfo blocks and may not run on the main thread, hence the new thread. Any
     * failure is only logged and leaves the stored value unchanged.
     */
    private fun getAdvertId(context: Context) {
        try {
            Thread {
                var adInfo: AdvertisingIdClient.Info? = null
                try {
                    adInfo =
                        AdvertisingIdClient.getAdvertisingIdInfo(context.applicationContext)
                } catch (e: GooglePlayServicesNotAvailableException) {
                    e.printStackTrace()
                    LogUtil.d("get AdvertId Error:${e.message}")
                } catch (e: GooglePlayServicesRepairableException) {
                    e.printStackTrace()
                    LogUtil.d("get AdvertId Error:${e.message}")
                } catch (e: Exception) {
                    e.printStackTrace()
                    LogUtil.d("get AdvertId Error:${e.message}")
                }
                val advertId: String?
                if (adInfo != null) {
                    try {
                        advertId = adInfo.id
                        LogUtil.d("AdvertId:$advertId")
                        SpUtils.putSpValue(context, "advertId", advertId)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Same lookup as the private overload, but it reports instead of caching: an exception gives
     * onError with its message, a null or empty ID gives onError("AdvertId is null"), and a
     * non-empty ID gives onSuccess. Callbacks run on the worker thread.
     */
    fun getAdvertId(context: Context, onGetAdvertIdListener: OnGetAdvertIdListener) {
        try {
            Thread {
                var adInfo: AdvertisingIdClient.Info? = null
                try {
                    adInfo =
                        AdvertisingIdClient.getAdvertisingIdInfo(context.applicationContext)
                } catch (e: GooglePlayServicesNotAvailableException) {
                    e.printStackTrace()
                    LogUtil.d("get AdvertId Error:${e.message}")
                    onGetAdvertIdListener.onError("get AdvertId Error:${e.message}")
                } catch (e: GooglePlayServicesRepairableException) {
                    e.printStackTrace()
                    LogUtil.d("get AdvertId Error:${e.message}")
                    onGetAdvertIdListener.onError("get AdvertId Error:${e.message}")
                } catch (e: Exception) {
                    e.printStackTrace()
                    LogUtil.d("get AdvertId Error:${e.message}")
                    onGetAdvertIdListener.onError("get AdvertId Error:${e.message}")
                }
                val advertId: String?
                if (adInfo != null) {
                    try {
                        advertId = adInfo.id.orEmpty()
                        if (!StringUtils.isNullOrEmpty(advertId)) {
                            onGetAdvertIdListener.onSuccess(advertId)
                            LogUtil.d("AdvertId:$advertId")
                        } else {
                            onGetAdvertIdListener.onError("AdvertId is null")
                            LogUtil.d("AdvertId is null")
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }.start()
        } catch (e: Exception) {
            e.printStackTrace()
            onGetAdvertIdListener.onError("get AdvertId Error:${e.message}")
        }
    }

    /**
     * Fetches the FCM token asynchronously: on success it is stored under "fcm_token", on failure
     * it is only logged. init returns before either outcome.
     */
    private fun initFcmToken(context: Context) {
        try {
            val tokenTask: Task<String> = FirebaseMessaging.getInstance().token
            tokenTask.addOnSuccessListener { token ->
                LogUtil.d("init GoogleServiceManager saveFcmToken:$token")
                SpUtils.putSpValue(context, "fcm_token", token)
            }
            tokenTask.addOnFailureListener {
                LogUtil.d("initFcmToken failure:${it.message}")
            }
        } catch (e: Exception) {
            LogUtil.d("initFcmToken exception:${e.message}")
            e.printStackTrace()
        }
    }

    /**
     * The result arrives through the calling activity's onActivityResult, which must call this
     * object's onActivityResult for the listener to be notified.
     */
    fun getGoogleLoginInfo(activity: Activity, onGoogleLoginListener: OnGoogleLoginListener) {
        mOnGoogleLoginListener = onGoogleLoginListener
        val signInIntent = mGoogleSignInClient.signInIntent
        activity.startActivityForResult(signInIntent, RC_SIGN_IN)
    }

    fun signOut() {
        // Completion, successful or not, is only logged; no caller is notified.
        mGoogleSignInClient.signOut().addOnCompleteListener {
            LogUtil.d("GoogleLogin signOut")
        }
    }

    /**
     * Null data or a null sign-in result reaches the listener's onError.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == RC_SIGN_IN) {
            try {
                val result =
                    if (data != null) Auth.GoogleSignInApi.getSignInResultFromIntent(data) else null
                if (result != null) {
                    if (result.isSuccess) {
                        val acct = result.signInAccount
                        // String templates render a missing account or field as the text "null",
                        // so the listener always receives non-null strings.
                        val userId = "${acct?.id}"
                        val userMail = "${acct?.email}"
                        mOnGoogleLoginListener.onSuccess(userId, userMail)
                    } else {
                        LogUtil.d("Google Login Error:  " + result.status)
                        LogUtil.d("Google Login Error connectionResult:  " + result.status.connectionResult)
                        LogUtil.d("Google Login Error StatusCode:  " + result.status.statusCode)
                        LogUtil.d("Google Login Error StatusMessage:  " + result.status.statusMessage)
                        // Only the numeric status code, converted to a string, reaches the
                        // listener; the details above go only to the log.
                        mOnGoogleLoginListener.onError("${result.status.statusCode}")
                    }
                } else {
                    mOnGoogleLoginListener.onError("no sign-in result")
                }
            } catch (e: Exception) {
                // An exception here, including reading a listener that was never set, is printed,
                // and the listener gets no callback.
                e.printStackTrace()
            }
        }
    }

}
