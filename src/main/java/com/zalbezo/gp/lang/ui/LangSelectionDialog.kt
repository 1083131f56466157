/*
 * Shows a non-cancelable, full-screen language picker as soon as it is constructed, and highlights
 * Spanish or English based on the current country code. Construction runs the UI setup, which
 * already calls show, then the back-key handler, then the two debounced button listeners. Tapping
 * a language opens one shared confirmation dialog. Confirming stores the chosen tag under the
 * "lang" preference key and reports success to the listener. Cancelling closes both dialogs and
 * kills the app's own process.
 */
package com.zalbezo.gp.lang.ui

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.os.Build
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.lang.LanContextWrapper
import com.zalbezo.gp.listener.OnLangListener
import com.zalbezo.gp.permission.ui.ExitGameDialog
import com.zalbezo.gp.utils.SpUtils
import com.zalbezo.gp.widget.MaterialDialog

class LangSelectionDialog(activity: Activity, onLangListener: OnLangListener){
    var mActivity: Activity = activity
    var mOnLangListener: OnLangListener
    var mDialog: Dialog
    /**
     * The exit dialog is opened only from the back-key handler. mSelectDialog is a single instance
     * reused for both languages, and its message and buttons are set again on every langSelect
     * call.
     */
    var mExitGameDialog: ExitGameDialog
    var mSelectDialog: MaterialDialog
    /**
     * Both text views are assigned in initUI and read by initListener, so initUI must run first;
     * the init block guarantees that order.
     */
    lateinit var mSelectEnTv: TextView
    lateinit var mSelectEsTv: TextView

    init {
        this.mActivity = activity
        this.mOnLangListener = onLangListener
        mDialog = Dialog(mActivity, R.style.CommonDialogStyle)
        mExitGameDialog = ExitGameDialog(mActivity)
        mSelectDialog = MaterialDialog(activity)
        initUI()
        initData()
        initListener()
    }

    fun initUI() {
        mDialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        mDialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        // This must come before setContentView below, because requesting a window feature after
        // content is set throws.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val fullscreen = View.SYSTEM_UI_FLAG_IMMERSIVE or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN
        val lp = mDialog.window!!.attributes
        lp.systemUiVisibility = fullscreen
        mDialog.window!!.attributes = lp
        // Sticky immersive mode where available, low-profile fullscreen otherwise
        val tmpUiOptions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN
        } else {
            View.SYSTEM_UI_FLAG_LOW_PROFILE or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN
        }
        // The system UI flags are applied to the decor view after the layout params, so the status
        // and navigation bars stay hidden while the dialog is up.
        mDialog.window!!.decorView.systemUiVisibility = tmpUiOptions
        mDialog.setContentView(R.layout.dialog_lang_start)
        // Back presses and outside taps cannot close this dialog; it only closes through the
        // confirmation buttons in langSelect.
        mDialog.setCancelable(false)
        mSelectEnTv = mDialog.findViewById(R.id.tv_lang_en_select)
        mSelectEsTv = mDialog.findViewById(R.id.tv_lang_es_select)
        // A country of "es" highlights the Spanish button, and any other value falls back to
        // highlighting English.
        if (LanContextWrapper.getCountry(mActivity) == "es"){
            mSelectEsTv.setBackgroundResource(R.drawable.bg_lang_pre_btn)
            mSelectEsTv.setTextColor(Color.WHITE)
            mSelectEnTv.setBackgroundResource(R.drawable.bg_land_btn)
            mSelectEnTv.setTextColor(Color.BLACK)
        }else{
            mSelectEnTv.setBackgroundResource(R.drawable.bg_lang_pre_btn)
            mSelectEnTv.setTextColor(Color.WHITE)
            mSelectEsTv.setBackgroundResource(R.drawable.bg_land_btn)
            mSelectEsTv.setTextColor(Color.BLACK)
        }
        // The dialog is shown inside the constructor, so the key and click listeners added by the
        // next two init calls are attached to an already visible dialog.
        mDialog.show()
    }

    fun initData() {
        mDialog.setOnKeyListener { dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event != null) {
                // Key events whose repeatCount is not zero are ignored, so holding the key down
                // does not open the exit dialog again and again.
                if (event.repeatCount == 0) {
                    mExitGameDialog.onShow()
                }
            }
            // Returning false leaves the back event unconsumed, but since the dialog is not
            // cancelable, the exit dialog is the only visible effect.
            false
        }
    }

    fun initListener() {
        mSelectEnTv.setOnClickListener(object : View.OnClickListener {
            // Each button keeps its own timestamp, so one tap on each button in quick succession
            // still opens the confirmation twice.
            private var lastClickTime = 0L
            override fun onClick(v: View) {
                val now = System.currentTimeMillis()
                // Ignore repeated clicks within 800 ms
                if (now - lastClickTime > 800L) {
                    lastClickTime = now
                    langSelect("English","en-US")
                }
            }
        })
        mSelectEsTv.setOnClickListener(object : View.OnClickListener {
            private var lastClickTime = 0L
            override fun onClick(v: View) {
                val now = System.currentTimeMillis()
                // Ignore repeated clicks within 800 ms
                if (now - lastClickTime > 800L) {
                    lastClickTime = now
                    langSelect("Español","es-MX")
                }
            }
        })
    }

    fun langSelect(message: String, langSelect: String) {
        // Nothing is shown while the activity is finishing, so no confirmation dialog opens over a
        // closing activity.
        if (!mActivity.isFinishing) {
            mSelectDialog.setMessage(message)
                .setCanceledOnTouchOutside(true)
                .setPositiveButton(
                    mActivity.getString(
                        R.string.confirm_text
                    )
                ) {
                    // The tag is saved before onSuccess fires, so the listener already sees the
                    // new value.
                    SpUtils.putSpValue(mActivity, "lang", langSelect)
                    mOnLangListener.onSuccess()
                    mSelectDialog.dismiss()
                    mDialog.dismiss()
                }
                .setNegativeButton(
                    mActivity.getString(R.string.cancel_text)

                ) {
                    mDialog.dismiss()
                    mSelectDialog.dismiss()
                    // This ends the app's own process right after the dialogs are dismissed.
                    android.os.Process.killProcess(android.os.Process.myPid())
                }
            mSelectDialog.show()
        }
    }

}
