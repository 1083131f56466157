package com.zalbezo.gp.repository

import com.zalbezo.gp.bean.CheckViPlayerCommitResultData
import com.zalbezo.gp.bean.EyouForgetPwdResultData
import com.zalbezo.gp.bean.EyouLoginResultData
import com.zalbezo.gp.bean.EyouRegResultData
import com.zalbezo.gp.bean.FBInviteListResultData
import com.zalbezo.gp.bean.FBLikeListResultData
import com.zalbezo.gp.bean.FBLoginResultData
import com.zalbezo.gp.bean.FBShareResultData
import com.zalbezo.gp.bean.FacebookData
import com.zalbezo.gp.bean.FacebookStoreResultData
import com.zalbezo.gp.bean.FreePurchaseActionResultData
import com.zalbezo.gp.bean.FreePurchaseInfoResultData
import com.zalbezo.gp.bean.GetServiceResultData
import com.zalbezo.gp.bean.GoogleCallbackResultData
import com.zalbezo.gp.bean.GoogleLoginResultData
import com.zalbezo.gp.bean.GoogleOrderResultData
import com.zalbezo.gp.bean.LocalCurrencyResultData
import com.zalbezo.gp.bean.ReceiveEmailCodeResultData
import com.zalbezo.gp.bean.RegPlayerInfoResultData
import com.zalbezo.gp.bean.UpGradeResultData
import com.zalbezo.gp.bean.checkIllegalCharacterResultData
import com.zalbezo.gp.network.ApiManager
import com.zalbezo.gp.network.ViApiService

import java.util.HashMap

import retrofit2.http.FieldMap

/**
 * Thin wrapper over ViApiService. Every call builds the service with ApiManager.createReq and
 * passes the map through unchanged as the request parameters. Nothing is caught here, so network
 * or parsing failures are thrown to the coroutine that called the method.
 */
class ViRepository {

    /**
     * Parameters go straight to ViApiService.upGrade. Which keys are required is decided by the
     * server, not by this method.
     */
    suspend fun upGrade(map: HashMap<String, String>): UpGradeResultData {
        return ApiManager.createReq(ViApiService::class.java).upGrade(map)
    }

    // 游优登录
    suspend fun eyouLogin(map: HashMap<String, String>): EyouLoginResultData {
        return ApiManager.createReq(ViApiService::class.java).eyouLogin(map)
    }

    // 注册
    suspend fun registerForEyou(map: HashMap<String, String>): EyouRegResultData {
        return ApiManager.createReq(ViApiService::class.java).registerForEyou(map)
    }

    // fb登录
    suspend fun fbLogin(map: HashMap<String, String>): FBLoginResultData {
        return ApiManager.createReq(ViApiService::class.java).fbLogin(map)
    }

    // 上传fb的用户信息
    suspend fun uploadFBUserInfo(map: HashMap<String, String>): FacebookStoreResultData {
        return ApiManager.createReq(ViApiService::class.java).uploadFBUserInfo(map)
    }

    // 忘记密码
    suspend fun forgetPwd(map: HashMap<String, String>): EyouForgetPwdResultData {
        return ApiManager.createReq(ViApiService::class.java).forgetPwd(map)
    }

    // 谷歌登录
    suspend fun googleLogin(map: HashMap<String, String>): GoogleLoginResultData {
        return ApiManager.createReq(ViApiService::class.java).googleLogin(map)
    }

    /**
     * This is the only call that takes a bare access token instead of a parameter map.
     */
    suspend fun getFBIdForBusiness(access_token: String): FacebookData {
        return ApiManager.createReq(ViApiService::class.java).getFBIdForBusiness(access_token)
    }

    // 当地币种获取
    suspend fun getLocalCurrency(map: HashMap<String, String>): LocalCurrencyResultData {
        return ApiManager.createReq(ViApiService::class.java).getLocalCurrency(map)
    }

    // 后台活动开关判断
    suspend fun getActiveInfo(map: HashMap<String, String>): GetServiceResultData {
        return ApiManager.createReq(ViApiService::class.java).getActiveInfo(map)
    }

    // 喜欢
    suspend fun getFBLikeList(map: HashMap<String, String>): FBLikeListResultData {
        return ApiManager.createReq(ViApiService::class.java).getFBLikeList(map)
    }

    // 获取Fb邀请列表
    suspend fun getFBInviteList(map: HashMap<String, String>): FBInviteListResultData {
        return ApiManager.createReq(ViApiService::class.java).getFBInviteList(map)
    }

    // 获取fb分享
    suspend fun getFBShare(map: HashMap<String, String>): FBShareResultData {
        return ApiManager.createReq(ViApiService::class.java).getFBShare(map)
    }

    /**
     * Reads the free-purchase state. getFreePurchaseAction below performs the action itself.
     */
    suspend fun getFreePurchaseInfo(map: HashMap<String, String>): FreePurchaseInfoResultData {
        return ApiManager.createReq(ViApiService::class.java).getFreePurchaseInfo(map)
    }

    suspend fun getFreePurchaseAction(map: HashMap<String, String>): FreePurchaseActionResultData {
        return ApiManager.createReq(ViApiService::class.java).getFreePurchaseAction(map)
    }

    // 角色信息上传
    suspend fun regPlayerInfo(@FieldMap map: HashMap<String, String>): RegPlayerInfoResultData {
        return ApiManager.createReq(ViApiService::class.java).regPlayerInfo(map)
    }

    suspend fun checkPlayerCommit(@FieldMap map: HashMap<String, String>): CheckViPlayerCommitResultData {
        return ApiManager.createReq(ViApiService::class.java).checkPlayerCommit(map)
    }

    // 检测非法字符
    suspend fun checkIllegalCharacter(@FieldMap map: HashMap<String, String>): checkIllegalCharacterResultData {
        return ApiManager.createReq(ViApiService::class.java).checkIllegalCharacter(map)
    }

    // 发送邮箱
    suspend fun receiveEmailCode(@FieldMap map: HashMap<String, String>): ReceiveEmailCodeResultData {
        return ApiManager.createReq(ViApiService::class.java).receiveEmailCode(map)
    }

    // 获取谷歌订单
    suspend fun getGoogleOrder(map: HashMap<String, String>): GoogleOrderResultData {
        return ApiManager.createReq(ViApiService::class.java).getGoogleOrder(map)
    }

    // 谷歌回调
    suspend fun getGoogleCallBack(map: HashMap<String, String>): GoogleCallbackResultData {
        return ApiManager.createReq(ViApiService::class.java).getGoogleCallBack(map)
    }
}
