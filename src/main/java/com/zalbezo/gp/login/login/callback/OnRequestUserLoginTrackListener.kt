/*
 * Callback pair reporting the outcome of the user login tracking request.
 */
package com.zalbezo.gp.login.login.callback

interface OnRequestUserLoginTrackListener {
    fun onRequestUserLoginTrackSuccess()
    fun onRequestUserLoginTrackError(error: String)
}
