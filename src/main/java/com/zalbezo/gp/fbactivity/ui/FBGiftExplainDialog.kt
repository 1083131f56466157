/*
 * Shows a non-cancelable, full-screen dialog that holds a single explanation text and a close
 * icon. The init block first runs initUI, which styles the window, binds both views, sets the text
 * and shows the dialog. Then initData and initListener attach the back-key and click dismiss
 * handlers to the already visible dialog. Both of these need the views that initUI binds, so they
 * must run after it.
 */
package com.zalbezo.gp.fbactivity.ui

import android.app.Activity
import android.app.Dialog
import android.os.Build
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.utils.StringUtils

//FBGiftExplain Dialog
class FBGiftExplainDialog(activity: Activity, explain: String) {
  private var mActivity: Activity
  private var mDialog: Dialog
  private lateinit var mExplainTv: TextView
  private lateinit var mGiftCancelIv: ImageView
  private var mExplain: String

  init {
    mActivity = activity
    mDialog = Dialog(mActivity, R.style.CommonDialogStyle)
    mExplain = explain
    initUI()
    initData()
    initListener()
  }
  private fun initUI(){
    mDialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
    mDialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    // Requested before setContentView, since window features cannot be added after the content is
    // set.
    mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    mDialog.setContentView(R.layout.dialog_fb_gift_explain)
    mDialog.setCancelable(false)
    val params = mDialog.window!!.attributes
    val flags =     View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE
    params.systemUiVisibility = flags
    mDialog.window!!.attributes = params
    val uiOptions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) (View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        or View.SYSTEM_UI_FLAG_FULLSCREEN)
    else (View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        or View.SYSTEM_UI_FLAG_FULLSCREEN
        or View.SYSTEM_UI_FLAG_LOW_PROFILE)
    mDialog.window!!.decorView.systemUiVisibility = uiOptions

    mGiftCancelIv = mDialog.findViewById(R.id.iv_gift_cancel)
    mExplainTv = mDialog.findViewById(R.id.tv_explain)
    // An empty explain string leaves the TextView blank instead of passing the value through.
    if (StringUtils.isNullOrEmpty(mExplain)) {
      mExplainTv.text = ""
    } else {
      mExplainTv.text = mExplain
    }
    mDialog.show()
  }

  private fun initData(){
    // setCancelable(false) disables the default back handling, so this listener is the only back
    // path. It dismisses only for a non-null event with repeatCount 0 and still returns false.
    mDialog.setOnKeyListener { _, keyCode, event ->
      if (keyCode == KeyEvent.KEYCODE_BACK) {
        if (event?.repeatCount == 0)
          mDialog.dismiss()
      }
      false
    }
  }

  private fun initListener(){
    mGiftCancelIv.setOnClickListener {
      mDialog.dismiss()
    }
  }

}
