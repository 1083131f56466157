/*
 * Maps each SDK server operation to one suspend method of the same name on ViApiService, so
 * callers such as UpGradeModelImpl talk to the repository and not to the network layer. Control
 * passes straight through: the caller builds the parameter map, the method gets a service from
 * ApiManager.createReq and waits for the typed answer, then returns it. The class has no fields,
 * so no state carries from one call to the next and calls may come in any order. Some answer types
 * serve more than one endpoint: three purchase-related calls share GoogleCallbackResultData, and
 * both tracking reports share CodeData.
 */
package com.zalbezo.gp.repository

import com.zalbezo.gp.bean.BindPhoneCodeResultData
import com.zalbezo.gp.bean.CheckPhoneResultData
import com.zalbezo.gp.bean.CheckViPlayerCommitResultData
import com.zalbezo.gp.bean.CodeData
import com.zalbezo.gp.bean.CustomerTokenData
import com.zalbezo.gp.bean.DeleteAccountResultData
import com.zalbezo.gp.bean.EyouAccountBindResultData
import com.zalbezo.gp.bean.EyouForgetPwdResultData
import com.zalbezo.gp.bean.EyouLoginResultData
import com.zalbezo.gp.bean.EyouRegResultData
import com.zalbezo.gp.bean.FBInviteListResultData
import com.zalbezo.gp.bean.FBLikeListResultData
import com.zalbezo.gp.bean.FBLoginResultData
import com.zalbezo.gp.bean.FBShareResultData
import com.zalbezo.gp.bean.FacebookData
import com.zalbezo.gp.bean.FacebookStoreResultData
import com.zalbezo.gp.bean.FloatFBResultData
import com.zalbezo.gp.bean.FreePurchaseActionResultData
import com.zalbezo.gp.bean.FreePurchaseInfoResultData
import com.zalbezo.gp.bean.GetPhoneCodeResultData
import com.zalbezo.gp.bean.GetServiceResultData
import com.zalbezo.gp.bean.GoogleCallbackResultData
import com.zalbezo.gp.bean.GoogleLoginResultData
import com.zalbezo.gp.bean.GoogleOrderResultData
import com.zalbezo.gp.bean.LocalCurrencyResultData
import com.zalbezo.gp.bean.PayBackListResultData
import com.zalbezo.gp.bean.ReceiveEmailCodeResultData
import com.zalbezo.gp.bean.RegPlayerInfoResultData
import com.zalbezo.gp.bean.TouristBindResultData
import com.zalbezo.gp.bean.UpGradeResultData
import com.zalbezo.gp.bean.UpdatePwdByPhoneResultData
import com.zalbezo.gp.bean.checkIllegalCharacterResultData
import com.zalbezo.gp.network.ApiManager
import com.zalbezo.gp.network.ViApiService

import retrofit2.http.FieldMap

/**
 * Thin wrapper over ViApiService. Every call builds the service with ApiManager.createReq and
 * passes the map through unchanged as the request parameters. Nothing is caught here, so network
 * or parsing failures are thrown to the coroutine that called the method.
 */
class EyouRepository {

    /**
     * Parameters go straight to ViApiService.upGrade. Which keys are required is decided by the
     * server, not by this method.
     */
    suspend fun upGrade(map: Map<String, String?>): UpGradeResultData {
        // UpGradeModelImpl.getUpGrade calls this method with a MutableMap<String, String>. That
        // map fits this parameter because Map is covariant in its value type.
        return ApiManager.createReq(ViApiService::class.java).upGrade(map)
    }

    // 游优登录
    suspend fun eyouLogin(map: Map<String, String?>): EyouLoginResultData {
        // ApiManager.createReq is called again for every request. The repository keeps no service
        // reference of its own, so any reuse of services happens inside ApiManager.
        return ApiManager.createReq(ViApiService::class.java).eyouLogin(map)
    }

    // 注册
    suspend fun registerForEyou(map: Map<String, String?>): EyouRegResultData {
        // The typed answer is returned as it arrives. Reading its result code and acting on it is
        // left to the caller.
        return ApiManager.createReq(ViApiService::class.java).registerForEyou(map)
    }

    // fb登录
    suspend fun fbLogin(map: Map<String, String?>): FBLoginResultData {
        return ApiManager.createReq(ViApiService::class.java).fbLogin(map)
    }

    // 上传fb的用户信息
    suspend fun uploadFBUserInfo(map: Map<String, String?>): FacebookStoreResultData {
        // This method adds nothing to the map and removes nothing from it, the same as every other
        // map-taking method here.
        return ApiManager.createReq(ViApiService::class.java).uploadFBUserInfo(map)
    }

    // 忘记密码
    suspend fun forgetPwd(map: Map<String, String?>): EyouForgetPwdResultData {
        return ApiManager.createReq(ViApiService::class.java).forgetPwd(map)
    }

    // 谷歌登录
    suspend fun googleLogin(map: Map<String, String?>): GoogleLoginResultData {
        return ApiManager.createReq(ViApiService::class.java).googleLogin(map)
    }

    /**
     * This is the only call that takes a bare access token instead of a parameter map.
     */
    suspend fun getFBIdForBusiness(access_token: String): FacebookData {
        return ApiManager.createReq(ViApiService::class.java).getFBIdForBusiness(access_token)
    }

    // 当地币种获取
    suspend fun getLocalCurrency(map: Map<String, String?>): LocalCurrencyResultData {
        return ApiManager.createReq(ViApiService::class.java).getLocalCurrency(map)
    }

    // 后台活动开关判断
    suspend fun getActiveInfo(map: Map<String, String?>): GetServiceResultData {
        return ApiManager.createReq(ViApiService::class.java).getActiveInfo(map)
    }

    // 喜欢
    suspend fun getFBLikeList(map: Map<String, String?>): FBLikeListResultData {
        return ApiManager.createReq(ViApiService::class.java).getFBLikeList(map)
    }

    // 获取Fb邀请列表
    suspend fun getFBInviteList(map: Map<String, String?>): FBInviteListResultData {
        return ApiManager.createReq(ViApiService::class.java).getFBInviteList(map)
    }

    // 获取fb分享
    suspend fun getFBShare(map: Map<String, String?>): FBShareResultData {
        return ApiManager.createReq(ViApiService::class.java).getFBShare(map)
    }

    /**
     * Reads the free-purchase state. getFreePurchaseAction below performs the action itself.
     */
    suspend fun getFreePurchaseInfo(map: Map<String, String?>): FreePurchaseInfoResultData {
        return ApiManager.createReq(ViApiService::class.java).getFreePurchaseInfo(map)
    }

    suspend fun getFreePurchaseAction(map: Map<String, String?>): FreePurchaseActionResultData {
        // Its answer type, FreePurchaseActionResultData, differs from that of getFreePurchaseInfo,
        // so the state read and the action are parsed into separate beans.
        return ApiManager.createReq(ViApiService::class.java).getFreePurchaseAction(map)
    }

    // 角色信息上传
    suspend fun regPlayerInfo(@FieldMap map: Map<String, String?>): RegPlayerInfoResultData {
        return ApiManager.createReq(ViApiService::class.java).regPlayerInfo(map)
    }

    suspend fun checkPlayerCommit(@FieldMap map: Map<String, String?>): CheckViPlayerCommitResultData {
        return ApiManager.createReq(ViApiService::class.java).checkPlayerCommit(map)
    }

    // 检测非法字符
    suspend fun checkIllegalCharacter(@FieldMap map: Map<String, String?>): checkIllegalCharacterResultData {
        return ApiManager.createReq(ViApiService::class.java).checkIllegalCharacter(map)
    }

    // 发送邮箱
    suspend fun receiveEmailCode(@FieldMap map: Map<String, String?>): ReceiveEmailCodeResultData {
        return ApiManager.createReq(ViApiService::class.java).receiveEmailCode(map)
    }

    // 获取谷歌订单
    suspend fun getGoogleOrder(map: Map<String, String?>): GoogleOrderResultData {
        return ApiManager.createReq(ViApiService::class.java).getGoogleOrder(map)
    }

    // 谷歌回调
    suspend fun getGoogleCallBack(map: Map<String, String?>): GoogleCallbackResultData {
        return ApiManager.createReq(ViApiService::class.java).getGoogleCallBack(map)
    }

    // 补单回调
    suspend fun getPayBackCallBack(map: Map<String, String?>): GoogleCallbackResultData {
        // getGoogleCallBack, this method and getGooglePreOrderReward all return
        // GoogleCallbackResultData, so one handler can read the answer of any of the three.
        return ApiManager.createReq(ViApiService::class.java).getPayBackCallBack(map)
    }

    // 预约奖励
    suspend fun getGooglePreOrderReward(map: Map<String, String?>): GoogleCallbackResultData {
        return ApiManager.createReq(ViApiService::class.java).getGooglePreOrderReward(map)
    }

    // 补单列表
    suspend fun getPayBackList(map: Map<String, String?>): PayBackListResultData {
        return ApiManager.createReq(ViApiService::class.java).getPayBackList(map)
    }

    // 客服token
    suspend fun getCustomerToken(map: Map<String, String?>): CustomerTokenData {
        return ApiManager.createReq(ViApiService::class.java).getCustomerToken(map)
    }

    // 登录埋点上报
    suspend fun userLoginTrack(map: Map<String, String?>): CodeData {
        // Both tracking reports, this one and installInfoTrack, return plain CodeData.
        return ApiManager.createReq(ViApiService::class.java).userLoginTrack(map)
    }

    // 安装信息上报
    suspend fun installInfoTrack(map: Map<String, String?>): CodeData {
        // UpGradeModelImpl.installInfoTrack calls this method. Its map adds advertiserid and
        // android_id to the keys that the upgrade check sends.
        return ApiManager.createReq(ViApiService::class.java).installInfoTrack(map)
    }

    // 手机号修改密码
    suspend fun updatePwdByPhone(map: Map<String, String?>): UpdatePwdByPhoneResultData {
        return ApiManager.createReq(ViApiService::class.java).updatePwdByPhone(map)
    }

    // 绑定手机
    suspend fun bindPhone(map: Map<String, String?>): BindPhoneCodeResultData {
        return ApiManager.createReq(ViApiService::class.java).bindPhone(map)
    }

    // 获取手机验证码
    suspend fun getPhoneCode(map: Map<String, String?>): GetPhoneCodeResultData {
        return ApiManager.createReq(ViApiService::class.java).getPhoneCode(map)
    }

    // 检查是否绑定手机
    suspend fun checkBindPhone(map: Map<String, String?>): CheckPhoneResultData {
        // This call only asks whether a phone is bound. Sending a code and binding are the
        // separate calls getPhoneCode and bindPhone, each with its own map.
        return ApiManager.createReq(ViApiService::class.java).checkBindPhone(map)
    }

    // 试玩账号绑定
    suspend fun touristBind(map: Map<String, String?>): TouristBindResultData {
        return ApiManager.createReq(ViApiService::class.java).touristBind(map)
    }

    // 游优账号绑定
    suspend fun eyouAccountBind(map: Map<String, String?>): EyouAccountBindResultData {
        return ApiManager.createReq(ViApiService::class.java).eyouAccountBind(map)
    }

    // 悬浮窗fb链接
    suspend fun getFloatFBLink(map: Map<String, String?>): FloatFBResultData {
        return ApiManager.createReq(ViApiService::class.java).getFloatFBLink(map)
    }

    // 删除账号
    suspend fun deleteAccount(map: Map<String, String?>): DeleteAccountResultData {
        return ApiManager.createReq(ViApiService::class.java).deleteAccount(map)
    }
}
