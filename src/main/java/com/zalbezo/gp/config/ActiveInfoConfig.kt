package com.zalbezo.gp.config

/**
 * The activity switches of the game's server, as the SDK shows them (true shows the entry).
 */
data class ActiveInfoConfig(
    val isShowFbButton: Boolean,
    val isShowMorePay: Boolean,
    val isShowFbEffect: Boolean,
    val isShowEvalButton: Boolean,
    val isShowLicense: Boolean,
    val isShowBBS: Boolean,
    val isBackground: Boolean,
    val isShowForum: Boolean,
    val isShowUserCenter: Boolean,
    val isShowDelAccount: Boolean,
    val isShowOfflineActivity: Boolean,
    val isShowGoogleLicense: Boolean
)
