package com.zalbezo.gp.widget

import android.app.Dialog
import android.content.Context
import android.view.Window
import android.widget.ProgressBar
import com.zalbezo.eyousdklib.R

/**
 * Spinner shown over the screen while a request runs; show() and dismiss() come from Dialog.
 * Touches outside do not close it.
 */
class LoadingView(context: Context) : Dialog(context, R.style.CommonDialogStyle) {

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(ProgressBar(context))
        setCanceledOnTouchOutside(false)
    }
}
