package com.zalbezo.gp.listener

import com.android.billingclient.api.SkuDetails

/**
 * The details of several skus (null when they cannot be given).
 */
interface OnMoreSkuDetailsListener {
    fun querySuccess(list: List<SkuDetails>?)
}
