package com.zalbezo.gp.application

import android.app.Application

/**
 * The SDK's base Application; games extend it (EGameApplication).
 */
open class BaseApplication : Application()
