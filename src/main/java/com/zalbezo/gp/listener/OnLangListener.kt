package com.zalbezo.gp.listener

/**
 * Called when a language has been chosen in LangSelectionDialog.
 */
interface OnLangListener {
    fun onSuccess()
}
