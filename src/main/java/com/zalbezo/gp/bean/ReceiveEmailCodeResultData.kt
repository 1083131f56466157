package com.zalbezo.gp.bean

/**
 * Answer of receiveEmailCode; nothing reads it.
 */
class ReceiveEmailCodeResultData
