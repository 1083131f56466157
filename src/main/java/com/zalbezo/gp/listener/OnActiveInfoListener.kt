package com.zalbezo.gp.listener

import com.zalbezo.gp.config.ActiveInfoConfig

/**
 * The activity switches read from the server (EyouApi.initEyouServiceInfo).
 */
interface OnActiveInfoListener {
    fun onSuccess(activeInfoConfig: ActiveInfoConfig)
}
