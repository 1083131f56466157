/*
 * Wraps one Dialog whose window and views are made lazily, on the first setter or show() that
 * touches them, and then kept while the object lives. The same instance can therefore be shown,
 * dismissed and shown again with its texts intact. Setters write straight into the inflated views,
 * so a later call overwrites an earlier one and takes effect even while the dialog is showing.
 */
package com.zalbezo.gp.widget

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.TextView
import com.zalbezo.eyousdklib.R

/**
 * Reusable prompt with a title, a message and up to two buttons; every setter returns the same
 * object. A button only runs its listener: the dialog stays open until dismiss() is called.
 * The window is made on first use.
 */
class MaterialDialog(private val context: Context) {

    /**
     * Both calls are made inside the lazy block so that requestWindowFeature always runs before
     * setContentView, which the platform requires.
     */
    private val mDialog: Dialog by lazy {
        val dialog = Dialog(context, R.style.CommonDialogStyle)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_common)
        dialog
    }

    /**
     * Each of these lookups forces mDialog first, so whichever setter is called first inflates the
     * layout.
     */
    private val mTitleTv: TextView by lazy { mDialog.findViewById(R.id.tv_common_dialog_title) }
    private val mMessageTv: TextView by lazy { mDialog.findViewById(R.id.tv_common_dialog_message) }
    private val mPositiveBtn: Button by lazy { mDialog.findViewById(R.id.btn_common_dialog_positive) }
    private val mNegativeBtn: Button by lazy { mDialog.findViewById(R.id.btn_common_dialog_negative) }

    fun setTitle(title: String): MaterialDialog {
        mTitleTv.text = title
        mTitleTv.visibility = View.VISIBLE
        return this
    }

    fun setMessage(message: String): MaterialDialog {
        mMessageTv.text = message
        return this
    }

    fun setCanceledOnTouchOutside(cancel: Boolean): MaterialDialog {
        mDialog.setCanceledOnTouchOutside(cancel)
        return this
    }

    fun setPositiveButton(text: String, listener: View.OnClickListener): MaterialDialog {
        mPositiveBtn.text = text
        mPositiveBtn.visibility = View.VISIBLE
        mPositiveBtn.setOnClickListener(listener)
        return this
    }

    fun setNegativeButton(text: String, listener: View.OnClickListener): MaterialDialog {
        mNegativeBtn.text = text
        mNegativeBtn.visibility = View.VISIBLE
        mNegativeBtn.setOnClickListener(listener)
        return this
    }

    fun show() {
        mDialog.show()
    }

    fun dismiss() {
        mDialog.dismiss()
    }
}
