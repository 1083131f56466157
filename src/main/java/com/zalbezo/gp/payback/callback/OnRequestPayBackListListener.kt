/*
 * Receives a pay-back list request's outcome: items with a limit time, or an error message.
 */
package com.zalbezo.gp.payback.callback

import com.zalbezo.gp.bean.PayBackListResultItem

interface OnRequestPayBackListListener {

    fun onGetPayBackListSuccess(data: MutableList<PayBackListResultItem>, limitTime: String)

    fun onGetPayBackListError(error: String)
}
