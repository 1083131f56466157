package com.zalbezo.gp.network

import android.content.Context
import com.zalbezo.eyousdklib.R
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * Builds the Retrofit services of the platform server. The base URL is the string resource
 * api_base_url, read through the application context that launchCoroutine keeps from the Activity
 * each request is started with.
 */
object ApiManager {

    internal lateinit var appContext: Context

    private val retrofit: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(appContext.getString(R.string.api_base_url))
            .client(OkHttpClient())
            .addConverterFactory(MoshiConverterFactory.create(MoshiHelper.moshi))
            .build()
    }

    fun <T> createReq(service: Class<T>): T {
        return retrofit.create(service)
    }
}
