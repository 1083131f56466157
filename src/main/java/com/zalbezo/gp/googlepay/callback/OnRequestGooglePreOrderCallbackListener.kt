/*
 * Reports the pre-order reward request, giving the receipt token on success.
 */
package com.zalbezo.gp.googlepay.callback

interface OnRequestGooglePreOrderCallbackListener {
    fun onGetGoogleCallbackSuccess(receiptToken:String)
    fun onGetGoogleCallbackError(error:String)
}
