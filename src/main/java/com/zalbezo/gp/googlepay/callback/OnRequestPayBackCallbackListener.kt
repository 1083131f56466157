/*
 * Reports the pay-back callback; both outcomes carry the receipt token, and failures also carry a
 * code.
 */
package com.zalbezo.gp.googlepay.callback

interface OnRequestPayBackCallbackListener {
    fun onGetPayBackCallbackSuccess(receiptToken: String)
    fun onGetPayBackCallbackError(receiptToken: String, code: String)
}
