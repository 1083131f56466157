/*
 * Declares the platform server's calls for Retrofit, which ApiManager.createReq turns into working
 * objects. Each call is a suspend function that sends the caller's map as URL-encoded form fields,
 * and the Moshi from MoshiHelper reads the JSON answer into the named bean. A non-2xx status, a
 * network error or a body that does not fit the bean is thrown out of the call; under
 * launchCoroutine that reaches onFailed on the main thread. Retrofit rejects a null key or value
 * in a @FieldMap by throwing before anything is sent, so every String? value must be filled.
 */
package com.zalbezo.gp.network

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
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * The platform server's calls: each one is a form POST to the path of its own name under the base URL
 * (string resource api_base_url), answered with a JSON object read into the result bean.
 */
interface ViApiService {
    /**
     * The map's keys become the form field names exactly as given. No field is added here, so
     * callers supply every value the server needs.
     */
    @FormUrlEncoded
    @POST("upGrade")
    suspend fun upGrade(@FieldMap map: Map<String, String?>): UpGradeResultData

    /**
     * Login and registration answer with different beans, EyouLoginResultData and
     * EyouRegResultData, so each is parsed by its own adapter from the shared Moshi.
     */
    @FormUrlEncoded
    @POST("eyouLogin")
    suspend fun eyouLogin(@FieldMap map: Map<String, String?>): EyouLoginResultData

    @FormUrlEncoded
    @POST("registerForEyou")
    suspend fun registerForEyou(@FieldMap map: Map<String, String?>): EyouRegResultData

    @FormUrlEncoded
    @POST("fbLogin")
    suspend fun fbLogin(@FieldMap map: Map<String, String?>): FBLoginResultData

    @FormUrlEncoded
    @POST("uploadFBUserInfo")
    suspend fun uploadFBUserInfo(@FieldMap map: Map<String, String?>): FacebookStoreResultData

    @FormUrlEncoded
    @POST("forgetPwd")
    suspend fun forgetPwd(@FieldMap map: Map<String, String?>): EyouForgetPwdResultData

    @FormUrlEncoded
    @POST("googleLogin")
    suspend fun googleLogin(@FieldMap map: Map<String, String?>): GoogleLoginResultData

    /**
     * The only call without a map: it sends one form field named access_token, so adding another
     * field means changing this signature.
     */
    @FormUrlEncoded
    @POST("getFBIdForBusiness")
    suspend fun getFBIdForBusiness(@Field("access_token") access_token: String): FacebookData

    @FormUrlEncoded
    @POST("getLocalCurrency")
    suspend fun getLocalCurrency(@FieldMap map: Map<String, String?>): LocalCurrencyResultData

    @FormUrlEncoded
    @POST("getActiveInfo")
    suspend fun getActiveInfo(@FieldMap map: Map<String, String?>): GetServiceResultData

    @FormUrlEncoded
    @POST("getFBLikeList")
    suspend fun getFBLikeList(@FieldMap map: Map<String, String?>): FBLikeListResultData

    @FormUrlEncoded
    @POST("getFBInviteList")
    suspend fun getFBInviteList(@FieldMap map: Map<String, String?>): FBInviteListResultData

    @FormUrlEncoded
    @POST("getFBShare")
    suspend fun getFBShare(@FieldMap map: Map<String, String?>): FBShareResultData

    @FormUrlEncoded
    @POST("getFreePurchaseInfo")
    suspend fun getFreePurchaseInfo(@FieldMap map: Map<String, String?>): FreePurchaseInfoResultData

    @FormUrlEncoded
    @POST("getFreePurchaseAction")
    suspend fun getFreePurchaseAction(@FieldMap map: Map<String, String?>): FreePurchaseActionResultData

    @FormUrlEncoded
    @POST("regPlayerInfo")
    suspend fun regPlayerInfo(@FieldMap map: Map<String, String?>): RegPlayerInfoResultData

    @FormUrlEncoded
    @POST("checkPlayerCommit")
    suspend fun checkPlayerCommit(@FieldMap map: Map<String, String?>): CheckViPlayerCommitResultData

    @FormUrlEncoded
    @POST("checkIllegalCharacter")
    suspend fun checkIllegalCharacter(@FieldMap map: Map<String, String?>): checkIllegalCharacterResultData

    @FormUrlEncoded
    @POST("receiveEmailCode")
    suspend fun receiveEmailCode(@FieldMap map: Map<String, String?>): ReceiveEmailCodeResultData

    /**
     * Its answer is the type GoogleOrderResultTask reads: status "1" yields the order id, sku and
     * amount, and anything else yields msg.
     */
    @FormUrlEncoded
    @POST("getGoogleOrder")
    suspend fun getGoogleOrder(@FieldMap map: Map<String, String?>): GoogleOrderResultData

    /**
     * This call and the next two share GoogleCallbackResultData, so a change to that bean affects
     * GoogleCallbackResultTask, PayBackResultTask and PreOrderRewardResultTask alike.
     */
    @FormUrlEncoded
    @POST("getGoogleCallBack")
    suspend fun getGoogleCallBack(@FieldMap map: Map<String, String?>): GoogleCallbackResultData

    /**
     * PayBackResultTask passes on the answer's code on error, not its message.
     */
    @FormUrlEncoded
    @POST("getPayBackCallBack")
    suspend fun getPayBackCallBack(@FieldMap map: Map<String, String?>): GoogleCallbackResultData

    /**
     * PreOrderRewardResultTask passes on the answer's msg on error, unlike the two calls above,
     * which pass the code.
     */
    @FormUrlEncoded
    @POST("getGooglePreOrderReward")
    suspend fun getGooglePreOrderReward(@FieldMap map: Map<String, String?>): GoogleCallbackResultData

    @FormUrlEncoded
    @POST("getPayBackList")
    suspend fun getPayBackList(@FieldMap map: Map<String, String?>): PayBackListResultData

    /**
     * Returns only after the whole body has been read. A cancelled request throws
     * CancellationException, which launchCoroutine rethrows rather than reporting.
     */
    @FormUrlEncoded
    @POST("getCustomerToken")
    suspend fun getCustomerToken(@FieldMap map: Map<String, String?>): CustomerTokenData

    /**
     * This call and installInfoTrack both answer with CodeData, one bean for two calls.
     */
    @FormUrlEncoded
    @POST("userLoginTrack")
    suspend fun userLoginTrack(@FieldMap map: Map<String, String?>): CodeData

    @FormUrlEncoded
    @POST("installInfoTrack")
    suspend fun installInfoTrack(@FieldMap map: Map<String, String?>): CodeData

    @FormUrlEncoded
    @POST("updatePwdByPhone")
    suspend fun updatePwdByPhone(@FieldMap map: Map<String, String?>): UpdatePwdByPhoneResultData

    @FormUrlEncoded
    @POST("bindPhone")
    suspend fun bindPhone(@FieldMap map: Map<String, String?>): BindPhoneCodeResultData

    @FormUrlEncoded
    @POST("getPhoneCode")
    suspend fun getPhoneCode(@FieldMap map: Map<String, String?>): GetPhoneCodeResultData

    @FormUrlEncoded
    @POST("checkBindPhone")
    suspend fun checkBindPhone(@FieldMap map: Map<String, String?>): CheckPhoneResultData

    @FormUrlEncoded
    @POST("touristBind")
    suspend fun touristBind(@FieldMap map: Map<String, String?>): TouristBindResultData

    @FormUrlEncoded
    @POST("eyouAccountBind")
    suspend fun eyouAccountBind(@FieldMap map: Map<String, String?>): EyouAccountBindResultData

    /**
     * Moshi matches JSON keys to the bean's Kotlin property names, since MoshiHelper adds no
     * renaming, so a changed server key needs a matching property rename.
     */
    @FormUrlEncoded
    @POST("getFloatFBLink")
    suspend fun getFloatFBLink(@FieldMap map: Map<String, String?>): FloatFBResultData

    /**
     * Like every path here, deleteAccount has no leading slash, so it resolves under the base
     * URL's path rather than its host root.
     */
    @FormUrlEncoded
    @POST("deleteAccount")
    suspend fun deleteAccount(@FieldMap map: Map<String, String?>): DeleteAccountResultData
}
