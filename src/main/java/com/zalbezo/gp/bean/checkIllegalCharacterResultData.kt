package com.zalbezo.gp.bean

/**
 * Answer of checkIllegalCharacter; nothing reads it.
 */
class checkIllegalCharacterResultData
