/*
 * Reports verification results; failures carry the receipt token and an error code.
 */
package com.zalbezo.gp.googlepay.callback

interface OnRequestGoogleCallbackListener {
    fun onGetGoogleCallbackSuccess(receiptToken: String, payAccount: String)
    fun onGetGoogleCallbackError(receiptToken: String, code: String)
}
