/*
 * Builds a message dialog in two steps: the Builder's setters only record text, colour and
 * listeners, and create() inflates R.layout.dialog_common into a new CommonDialog and copies the
 * recorded values onto its views. The title and each button keep the layout's own visibility
 * unless their text was set, and then they are made visible. Setters called after create() do not
 * change a dialog that was already made, and each create() call makes a separate dialog from the
 * same recorded values.
 */
package com.zalbezo.gp.widget

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.TextView
import androidx.annotation.StringRes
import com.zalbezo.eyousdklib.R

/**
 * Message dialog with an optional title and up to two buttons, made by [Builder]. A button runs
 * its listener with this dialog and DialogInterface.BUTTON_POSITIVE / BUTTON_NEGATIVE; the dialog
 * closes only when the listener dismisses it.
 */
class CommonDialog(context: Context) : Dialog(context, R.style.CommonDialogStyle) {

    /**
     * Keeps only the last value given to each setter, so a second setPositiveButton replaces both
     * the text and the listener; every setter returns this same Builder for chaining.
     */
    class Builder(private val context: Context) {
        private var title: String? = null
        private var message: String? = null
        private var messageColor: Int? = null
        private var positiveText: String? = null
        private var positiveListener: DialogInterface.OnClickListener? = null
        private var negativeText: String? = null
        private var negativeListener: DialogInterface.OnClickListener? = null

        fun setTitle(title: String): Builder {
            this.title = title
            return this
        }

        fun setMessage(message: String): Builder {
            this.message = message
            return this
        }

        fun setMessageColor(color: Int): Builder {
            this.messageColor = color
            return this
        }

        /**
         * Looks up the resource when this is called, using the builder's context, then stores the
         * result like the String overload.
         */
        fun setPositiveButton(@StringRes textId: Int, listener: DialogInterface.OnClickListener): Builder =
            setPositiveButton(context.getString(textId), listener)

        fun setPositiveButton(text: String, listener: DialogInterface.OnClickListener): Builder {
            this.positiveText = text
            this.positiveListener = listener
            return this
        }

        fun setNegativeButton(text: String, listener: DialogInterface.OnClickListener): Builder {
            this.negativeText = text
            this.negativeListener = listener
            return this
        }

        fun create(): CommonDialog {
            val dialog = CommonDialog(context)
            // The no-title feature has to be requested before setContentView, because the platform
            // refuses window features once content has been added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.dialog_common)

            val titleTv = dialog.findViewById<TextView>(R.id.tv_common_dialog_title)
            title?.let {
                titleTv.text = it
                titleTv.visibility = View.VISIBLE
            }
            val messageTv = dialog.findViewById<TextView>(R.id.tv_common_dialog_message)
            // The message is always assigned, so if setMessage was never called the text view gets
            // null and shows nothing.
            messageTv.text = message
            messageColor?.let { messageTv.setTextColor(it) }

            val positiveBtn = dialog.findViewById<Button>(R.id.btn_common_dialog_positive)
            positiveText?.let { text ->
                positiveBtn.text = text
                positiveBtn.visibility = View.VISIBLE
                positiveBtn.setOnClickListener {
                    // The dialog itself is passed as the DialogInterface, so the listener can
                    // dismiss it. positiveListener is never null here, because it is set together
                    // with positiveText.
                    positiveListener?.onClick(dialog, DialogInterface.BUTTON_POSITIVE)
                }
            }
            val negativeBtn = dialog.findViewById<Button>(R.id.btn_common_dialog_negative)
            negativeText?.let { text ->
                negativeBtn.text = text
                negativeBtn.visibility = View.VISIBLE
                negativeBtn.setOnClickListener {
                    negativeListener?.onClick(dialog, DialogInterface.BUTTON_NEGATIVE)
                }
            }
            return dialog
        }
    }
}
