/*
 * Builds and immediately shows a non-cancelable, full-screen gift dialog with three tabs (like,
 * share and invite) backed by a pager. The init block wires it up in a fixed order. First, initUI
 * inflates the layout, binds the lateinit views, configures the shared ImageLoader and shows the
 * dialog. Next, initData attaches key and click handlers to those views, and then setGiftMsgStatus
 * toggles each tab's indicator from stored preferences. Reordering these calls would touch
 * lateinit views before they are assigned. The pages themselves are created later in a posted
 * runnable, so the pager stays empty until that runnable runs.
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
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.ext.gone
import com.zalbezo.gp.ext.singleClick
import com.zalbezo.gp.ext.visible
import com.zalbezo.gp.utils.SpUtils
import com.zalbezo.gp.widget.GiftPagerAdapter
import com.zalbezo.gp.widget.NoScrollVP
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration
import com.nostra13.universalimageloader.core.assist.QueueProcessingType

//FBGift Dialog
class FBGiftDialog(activity: Activity, serverId: String, roleId: String, sdkUid: String,cText: String) {

  private var mActivity: Activity
  private var mDialog: Dialog
  private lateinit var mLikeRL: RelativeLayout
  private lateinit var mLikeMsgIv: ImageView
  private lateinit var mShareRL: RelativeLayout
  private lateinit var mShareMsgIv: ImageView
  private lateinit var mInviteRL: RelativeLayout
  private lateinit var mInviteMsgIv: ImageView
  private lateinit var mGiftVp: NoScrollVP
  private lateinit var mGiftCancelIv: ImageView
  private lateinit var mGiftTitleLL: LinearLayout
  private lateinit var imageLoader: ImageLoader
  private lateinit var options: DisplayImageOptions
  private var mServerId: String
  private var mRoleId: String
  private var mSdkUid: String
  /**
   * Filled with the three gift pages inside initUI's post block; tab indices 0, 1 and 2 depend on
   * that add order.
   */
  private var mGiftPagerAdapter: GiftPagerAdapter
  private var mCText: String

  init {
    mActivity = activity
    mDialog = Dialog(mActivity, R.style.CommonDialogStyle)
    mServerId = serverId
    mSdkUid = sdkUid
    mRoleId = roleId
    mCText = cText
    mGiftPagerAdapter = GiftPagerAdapter(mActivity)
    initUI()
    initData()
    setGiftMsgStatus()
  }

  private fun initUI(){

    mDialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
    mDialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    // Must run before setContentView, because Android rejects window feature requests once content
    // has been added.
    mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    mDialog.setContentView(R.layout.dialog_fb_gift)
    // Back presses and outside touches no longer close the dialog by default; the key listener in
    // initData restores dismissal on back.
    mDialog.setCancelable(false)
    val params = mDialog.window!!.attributes
    val flags =     View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE
    params.systemUiVisibility = flags
    mDialog.window!!.attributes = params
    // IMMERSIVE_STICKY exists only from API 19 (KitKat), so older versions get LOW_PROFILE instead
    // to dim the bars.
    val uiOptions =
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) (View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
          or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
          or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
          or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
          or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
          or View.SYSTEM_UI_FLAG_FULLSCREEN)
      else
        (View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            or View.SYSTEM_UI_FLAG_FULLSCREEN
            or View.SYSTEM_UI_FLAG_LOW_PROFILE)
    mDialog.window!!.decorView.systemUiVisibility = uiOptions


    mLikeRL = mDialog.findViewById(R.id.like_rl)
    mLikeMsgIv = mDialog.findViewById(R.id.iv_like_msg)
    mShareRL = mDialog.findViewById(R.id.share_rl)
    mShareMsgIv = mDialog.findViewById(R.id.iv_share_msg)
    mInviteRL = mDialog.findViewById(R.id.invite_rl)
    mInviteMsgIv = mDialog.findViewById(R.id.iv_invite_msg)
    mGiftVp = mDialog.findViewById(R.id.vp_gift)
    mGiftCancelIv = mDialog.findViewById(R.id.iv_gift_cancel)
    mGiftTitleLL = mDialog.findViewById(R.id.gift_title_ll)


    val config = ImageLoaderConfiguration.Builder(
      mActivity
    )
        .threadPriority(Thread.NORM_PRIORITY - 2)
        .denyCacheImageMultipleSizesInMemory()
        .discCacheFileNameGenerator(Md5FileNameGenerator())
        .tasksProcessingOrder(QueueProcessingType.LIFO)
        .writeDebugLogs()
        .build()
    // Configures the process-wide Universal Image Loader singleton, which every gift page receives
    // through imageLoader.
    ImageLoader.getInstance().init(config)
    imageLoader = ImageLoader.getInstance()


    options =
    DisplayImageOptions.Builder().cacheInMemory(true)
        .cacheOnDisc(true).considerExifParams(true).build()


    // Build the gift pages once the layout is attached
    mGiftTitleLL.post {
      mGiftPagerAdapter.add(
          GiftLikeView(
              mActivity,
              mServerId,
              mRoleId,
              mSdkUid, mCText,
              imageLoader,
              options
          )
      )
      mGiftPagerAdapter.add(
          GiftShareView(
              mActivity,
              mServerId,
              mRoleId,
              mSdkUid, mCText,
              imageLoader,
              options
          )
      )
      mGiftPagerAdapter.add(
          GiftInviteView(
              mActivity,
              mServerId,
              mRoleId,
              mSdkUid,
              mCText,
              imageLoader,
              options
          )
      )
      mGiftVp.adapter = mGiftPagerAdapter
    }
    // The dialog is shown before initData runs, so its listeners are attached right after it
    // becomes visible.
    mDialog.show()

  }

  private fun initData(){
    // Returning false leaves the event unhandled. A null event compares unequal to 0, so only a
    // real back event with repeatCount 0 dismisses the dialog.
    mDialog.setOnKeyListener { _, keyCode, event ->
      if (keyCode == KeyEvent.KEYCODE_BACK) {
        if (event?.repeatCount == 0)
          mDialog.dismiss()
      }
      false
    }
    // Indices match the add order in initUI's posted block; passing false switches pages without a
    // scroll animation.
    mLikeRL.singleClick {
      mGiftVp.setCurrentItem(0, false)
    }
    mShareRL.singleClick {
      mGiftVp.setCurrentItem(1, false)
    }
    mInviteRL.singleClick {
      mGiftVp.setCurrentItem(2, false)
    }
    mGiftCancelIv.singleClick {
      mDialog.dismiss()
    }
  }

  /**
   * Any stored value other than "0" shows the indicator, while a missing key reads as the "0"
   * fallback and hides it. For example, "like" stored as "1" makes mLikeMsgIv visible.
   */
  private fun setGiftMsgStatus() {
    val isLike = SpUtils.getSpValue(mActivity, "like", "0")
    val isShare = SpUtils.getSpValue(mActivity, "share", "0")
    val isInvite = SpUtils.getSpValue(mActivity, "invite", "0")
    if (isLike == "0") {
      mLikeMsgIv.gone()
    } else {
      mLikeMsgIv.visible()
    }
    if (isShare == "0") {
      mShareMsgIv.gone()
    } else {
      mShareMsgIv.visible()
    }
    if (isInvite == "0") {
      mInviteMsgIv.gone()
    } else {
      mInviteMsgIv.visible()
    }
  }
}
