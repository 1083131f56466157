/*
 * ServiceController uses this callback pair to report a parsed result or an error message.
 */
package com.zalbezo.gp.service.callback

import com.zalbezo.gp.config.ActiveInfoConfig

interface OnRequestServiceListener {
    fun onRequestServiceSuccess(activeInfoConfig: ActiveInfoConfig)
    fun onRequestServiceError(error: String)
}
