/*
 * Wraps the Facebook SDK in one object. Login, game requests and link sharing each register a
 * FacebookCallback on the shared callbackManager, then open a Facebook screen. The callback turns
 * the SDK result into the caller's listener call once onActivityResult passes the result in.
 * getUserInfo answers from an asynchronous Graph request instead, hashKey only logs, and
 * openFacebookApp starts a view intent.
 */
package com.zalbezo.gp.facebook

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Base64
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.appevents.AppEventsLogger
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.facebook.share.Sharer
import com.facebook.share.model.GameRequestContent
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.GameRequestDialog
import com.facebook.share.widget.ShareDialog
import com.zalbezo.gp.callback.EyouCallback
import com.zalbezo.gp.utils.LogUtil
import java.security.MessageDigest

/**
 * Facebook login, profile, game requests and sharing. Login and the dialogs answer through
 * activity results, so the host must forward onActivityResult here (EyouApi.onActivityResult does).
 */
object FacebookManager {

    /**
     * One callback manager for login and both dialogs; each registers under its own request code.
     */
    private val callbackManager: CallbackManager = CallbackManager.Factory.create()

    fun initFacebook(activity: Activity) {
        FacebookSdk.sdkInitialize(activity.applicationContext)
        AppEventsLogger.activateApp(activity.application)
        LogUtil.d("Facebook init")
    }

    /**
     * 打印签名的KeyHash(Facebook后台配置用)
     */
    fun hashKey(activity: Activity) {
        try {
            // From Android P (API 28) the certificates come from signingInfo, which can be null
            // and then yields no hashes; older versions read the deprecated signatures array.
            val signatures = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                activity.packageManager.getPackageInfo(activity.packageName, PackageManager.GET_SIGNING_CERTIFICATES)
                    .signingInfo?.apkContentsSigners
            } else {
                @Suppress("DEPRECATION")
                activity.packageManager.getPackageInfo(activity.packageName, PackageManager.GET_SIGNATURES).signatures
            }
            // Writes one log line per signing certificate: its bytes hashed with SHA-1 and
            // Base64-encoded without line breaks.
            signatures?.forEach { signature ->
                val md = MessageDigest.getInstance("SHA")
                md.update(signature.toByteArray())
                LogUtil.d("KeyHash:" + Base64.encodeToString(md.digest(), Base64.NO_WRAP))
            }
        } catch (e: Exception) {
            // Lookup failures are only printed; nothing goes through LogUtil and the caller gets
            // no error.
            e.printStackTrace()
        }
    }

    fun getCurrentAccessToken(): AccessToken? = AccessToken.getCurrentAccessToken()

    /**
     * The listener is told once the login screen's result comes back through onActivityResult.
     */
    fun facebookLogin(activity: Activity, onFacebookLoginListener: OnFacebookLoginListener) {
        // The callback is registered on every call, before the login screen opens, so it is in
        // place when onActivityResult delivers the result.
        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(result: LoginResult) {
                onFacebookLoginListener.onSuccess(result)
            }

            override fun onCancel() {
                onFacebookLoginListener.onCancel()
            }

            override fun onError(error: FacebookException) {
                // A FacebookException without a message reaches the listener as the text "null".
                onFacebookLoginListener.onError(error.message.toString())
            }
        })
        // Asks only for the public profile and email read permissions, which cover the fields
        // getUserInfo later requests.
        LoginManager.getInstance().logInWithReadPermissions(activity, listOf("public_profile", "email"))
    }

    /**
     * Fetches the current user's profile (/me). Without a valid token, or on a failed request,
     * the listener is not called and only a log is written.
     */
    fun getUserInfo(onFacebookUserInfoListener: OnFacebookUserInfoListener) {
        val request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken()) { user, response ->
            if (user != null) {
                onFacebookUserInfoListener.onSuccess(user)
            } else {
                LogUtil.d("facebook getUserInfo error:$response")
            }
        }
        val parameters = Bundle()
        // Limits the answer to the five fields FBUserInfo holds; without this parameter the Graph
        // API returns only its default fields.
        parameters.putString("fields", "id,name,first_name,last_name,email")
        request.parameters = parameters
        // Returns at once; the listener is called later, when the response arrives.
        request.executeAsync()
    }

    fun facebookLogout() {
        LoginManager.getInstance().logOut()
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Feeds every forwarded result to the shared manager, which passes on only results whose
        // request code one of the registered callbacks uses.
        callbackManager.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * 邀请好友: Facebook game request with inviteLang as its message.
     */
    fun inviteFacebook(activity: Activity, inviteLang: String, onFacebookInviteListener: OnFacebookInviteListener) {
        val requestDialog = GameRequestDialog(activity)
        // A new dialog is built for each call and registered on the shared manager before show, so
        // its result is caught.
        requestDialog.registerCallback(callbackManager, object : FacebookCallback<GameRequestDialog.Result> {
            override fun onSuccess(result: GameRequestDialog.Result) {
                onFacebookInviteListener.onSuccess(result.requestId, result.requestRecipients)
            }

            override fun onCancel() {
                onFacebookInviteListener.onCancel()
            }

            override fun onError(error: FacebookException) {
                onFacebookInviteListener.onError(error.message.toString())
            }
        })
        requestDialog.show(GameRequestContent.Builder().setMessage(inviteLang).build())
    }

    /**
     * 分享链接: a finished share answers true, a cancelled one false, an error onFailure.
     */
    fun shareFacebook(activity: Activity, url: String, callback: EyouCallback<Boolean>) {
        val shareDialog = ShareDialog(activity)
        shareDialog.registerCallback(callbackManager, object : FacebookCallback<Sharer.Result> {
            override fun onSuccess(result: Sharer.Result) {
                LogUtil.d("facebook share postId:${result.postId}")
                callback.onSuccess(true)
            }

            override fun onCancel() {
                // A cancelled share is reported as success with false, not as a failure, so
                // callers must check the value.
                callback.onSuccess(false)
            }

            override fun onError(error: FacebookException) {
                callback.onFailure(error.message.toString())
            }
        })
        shareDialog.show(ShareLinkContent.Builder().setContentUrl(Uri.parse(url)).build())
    }

    /**
     * 打开Facebook主页: in the Facebook app when it is installed, otherwise in the browser.
     */
    fun openFacebookApp(activity: Activity, url: String) {
        // getPackageInfo throws NameNotFoundException when the Facebook app is missing; its return
        // value is not used, only whether it throws.
        val intent = try {
            activity.packageManager.getPackageInfo("com.facebook.katana", 0)
            Intent(Intent.ACTION_VIEW, Uri.parse("fb://facewebmodal/f?href=$url"))
        } catch (e: PackageManager.NameNotFoundException) {
            Intent(Intent.ACTION_VIEW, Uri.parse(url))
        }
        // If no app can handle the intent, the error is only printed and nothing opens.
        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }
}
