package com.zalbezo.gp.bean

/**
 * Answer of uploadFBUserInfo; nothing reads it.
 */
class FacebookStoreResultData
