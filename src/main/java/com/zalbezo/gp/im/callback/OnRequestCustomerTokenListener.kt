/*
 * Callback pair through which IMController reports a customer-token result.
 */
package com.zalbezo.gp.im.callback

interface OnRequestCustomerTokenListener {
    fun onGetTokenSuccess(token: String)
    fun onGetTokenError()
}
