/*
 * Runs the upgrade and install tracking requests through the model inside launchCoroutine, then
 * uses onMainThread to parse each result and turn it into a listener callback. Parsing the upgrade
 * result also writes the server's feature flags to preferences on success, so other code can read
 * them later. A thrown request error reaches the listener's error method with the exception
 * message. A response whose status is not "1" reaches that method with the response code or
 * message instead.
 */
package com.zalbezo.gp.upgrade.controller

import android.app.Activity
import com.zalbezo.gp.bean.CodeData
import com.zalbezo.gp.bean.UpGradeResultData
import com.zalbezo.gp.network.launchCoroutine
import com.zalbezo.gp.network.onMainThread
import com.zalbezo.gp.upgrade.callback.OnRequestInfoTrackListener
import com.zalbezo.gp.upgrade.callback.OnRequestUpGradeListener
import com.zalbezo.gp.upgrade.model.UpGradeModelImpl
import com.zalbezo.gp.utils.SpUtils

/**
 * 描述:升级模块
 */
class UpGradeController {

    /**
     * The model is created on the first request and then shared by both requests.
     */
    val mModelImpl by lazy { UpGradeModelImpl() }

    /**
     * 描述:获取升级信息
     */
    fun getUpGrade(activity: Activity, onRequestUpGradeListener: OnRequestUpGradeListener) {
        // The third argument handles a failed request; the "${it.message}" template yields the
        // text "null" when the exception has no message.
        launchCoroutine(activity, {
            val resultData = mModelImpl.getUpGrade(activity)
            onMainThread {
                parseData(activity, resultData, onRequestUpGradeListener)
            }
        }, { onRequestUpGradeListener.onRequestUpGradeError("${it.message}") }, false)
    }

    /**
     * 描述:解析升级数据
     */
    fun parseData(
        activity: Activity, resultData: UpGradeResultData,
        onRequestUpGradeListener: OnRequestUpGradeListener
    ) {
        resultData.run {
            // Each flag is turned into a String and shadows the property of the same name, so the
            // switch compared below is this local String.
            val switch = switch.toString()
            val isFloat = isShowFloat.toString()
            val isContact = isShowContact.toString()
            val isLogin = isLoginBtn.toString()
            val infoflag = infoflag.toString()
            val isAddAccount = isShowAddAccount.toString()
            val isCountDown = isCountDown.toString()
            val googleLoginFlag = googleloginflag.toString()
            // The flags are saved only when the request succeeds; an error keeps the stored ones.
            if (resultData.status == "1") {
                SpUtils.putSpValue(activity, "googleloginflag", googleLoginFlag)
                SpUtils.putSpValue(activity, "isShowFloat", isFloat)
                SpUtils.putSpValue(activity, "isShowContact", isContact)
                SpUtils.putSpValue(activity, "isLoginBtn", isLogin)
                SpUtils.putSpValue(activity, "infoflag", infoflag)
                SpUtils.putSpValue(activity, "isShowAddAccount", isAddAccount)
                SpUtils.putSpValue(activity, "isCountDown", isCountDown)
                SpUtils.putSpValue(activity, "switch", switch)
            }
            // Status "1" with switch "1" calls success. Status "1" with any other switch calls
            // nothing, so the caller sees neither a dialog nor an error. For example, status "1"
            // with switch "0" only saves the flags.
            if (resultData.status == "1") {
                if (switch == "1") {
                    onRequestUpGradeListener.onRequestUpGradeSuccess(
                        resultData.uprDesc.toString(), resultData.isUpdate.toString(),
                        resultData.urlBuildid.toString()
                    )
                }
            } else {
                onRequestUpGradeListener.onRequestUpGradeError(resultData.code.toString())
            }
        }


    }

    /**
     * 安装信息追踪
     */
    fun installInfoTrack(
        activity: Activity,
        onRequestInfoTrackListener: OnRequestInfoTrackListener
    ) {
        launchCoroutine(activity, {
            val resultData = mModelImpl.installInfoTrack(activity)
            onMainThread {
                parseInstallInfoTrackData(resultData, onRequestInfoTrackListener)
            }
        }, { onRequestInfoTrackListener.onRequestInstallInfoError("${it.message}") }, false)
    }

    /**
     * 描述:解析安装信息数据
     */
    fun parseInstallInfoTrackData(
        resultData: CodeData,
        onRequestInfoTrackListener: OnRequestInfoTrackListener
    ) {
        resultData.run {
            // Only status "1" with code "100" counts as success. Status "1" with any other code,
            // such as "200", produces no callback, and any other status reports the message as an
            // error.
            when (status) {
                "1" -> {
                    if (code == "100") {
                        onRequestInfoTrackListener.onRequestInstallInfoTrackSuccess()
                    }
                }
                else -> onRequestInfoTrackListener.onRequestInstallInfoError(message.toString())
            }
        }
    }
}
