package com.zalbezo.gp.bean

/**
 * Answer of regPlayerInfo; nothing reads it.
 */
class RegPlayerInfoResultData
