package com.zalbezo.gp.bean

/**
 * Answer of checkPlayerCommit; nothing reads it.
 */
class CheckViPlayerCommitResultData
