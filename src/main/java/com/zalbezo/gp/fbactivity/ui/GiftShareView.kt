/*
 * Loads a share-gift offer through FBGiftController, then shows its image, an explanation and a
 * send button so the user can claim the gift. Construction inflates the layout, requests the offer
 * with an empty send flag, and then wires up the clicks. The controller reports back through the
 * OnRequestFBShareListener methods, which switch between the loading and data layouts and store
 * the returned share id, explanation and send status. Pressing the button while the status is "0"
 * calls sendGift, which lowers a quantity kept in SpUtils and repeats the request with flag "1"
 * and the stored share id.
 */
package com.zalbezo.gp.fbactivity.ui

import android.app.Activity
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.ext.gone
import com.zalbezo.gp.ext.singleClick
import com.zalbezo.gp.ext.toastShort
import com.zalbezo.gp.ext.visible
import com.zalbezo.gp.fbactivity.callback.OnRequestFBShareListener
import com.zalbezo.gp.fbactivity.controller.FBGiftController
import com.zalbezo.gp.utils.SpUtils
import com.zalbezo.gp.utils.StringUtils
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader

class GiftShareView(
        activity: Activity,
        serverId: String,
        roleId: String,
        sdkUid: String,
        cText: String,
        imageLoader: ImageLoader,
        option: DisplayImageOptions) : LinearLayout(activity), OnRequestFBShareListener {
    private var mActivity: Activity = activity
    private lateinit var mLoadingLayout: RelativeLayout
    private lateinit var mShowDataLayout: LinearLayout
    private lateinit var mExplainTv : TextView
    private lateinit var mShareGiftBtn : Button
    private lateinit var mShareGiftIv : ImageView

    private var hasShared: Boolean = false
    private var mRoleId = roleId
    private var mServerId = serverId
    private var mSdkUid = sdkUid
    private var mCText = cText

    private var mController = FBGiftController()
    private var mFBLink = ""
    private var mShareId = ""
    private var mExplain = ""

    private var mIsSend = ""
    private var mSharePic = ""
    private var giftSent = false

    private var mImageLoader = imageLoader
    private var mOptions = option
    /**
     * Order matters: initData and initListener use the views that initUI assigns to the lateinit
     * fields, so initUI must run first.
     */
    init {
        initUI()
        initData()
        initListener()
    }

    fun initUI() {
        val rootView = mActivity.layoutInflater.inflate(R.layout.share_gift_view, null)
        addView(rootView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))

        mLoadingLayout = rootView.findViewById(R.id.loading_ll)
        mShowDataLayout = rootView.findViewById(R.id.show_data_ll)
        mExplainTv = rootView.findViewById(R.id.tv_explain)
        mShareGiftBtn = rootView.findViewById(R.id.btn_share_gift)
        mShareGiftIv = rootView.findViewById(R.id.iv_share_gift)
    }

    fun initData() {
        // An empty flag with hasShared false makes a plain fetch, and mShareId is still empty on
        // this first call; the result arrives through one of the listener callbacks below.
        mController.getFBShare(mActivity, mServerId, mRoleId, mSdkUid, "", hasShared, mShareId, mCText, this)
    }

    fun sendGift() {
        // Decrease the locally stored remaining quantity unless the gift was already sent
        if(!giftSent) {
            // Example: a stored 3 becomes 2, while a missing key reads as the default -1 and is
            // saved as -2.
            val leftQuantity = SpUtils.getSpValue(mActivity, "quantity", -1) -1
            SpUtils.putSpValue(mActivity, "quantity", leftQuantity)
        }

        // Set before the request so that onNoFBShareActivity shows the already-sent button state
        // instead of the no-event toast.
        hasShared = true
        mController.getFBShare(mActivity, mServerId, mRoleId, mSdkUid, "1", hasShared, mShareId, mCText, this)
    }

    fun initListener() {
        mExplainTv.singleClick {
            toastShort(mActivity, mExplain)
        }
        mShareGiftBtn.singleClick {
            // Only a "0" status from the last successful response starts a send; clicks before any
            // response or after a "1" do nothing.
            if (mIsSend == "0") {
                sendGift()
            }
        }
    }

    override fun showLoading() {
        visible(mLoadingLayout)
        gone(mShowDataLayout)
    }

    override fun dismissLoading() {
        gone(mLoadingLayout)
        visible(mShowDataLayout)
    }

    override fun onGetFBShareSuccess(shareId: String, explain: String, fbLink: String, isSend: String, sharepic: String) {
        mShareId = shareId
        mExplain = explain
        mFBLink = fbLink
        mIsSend = isSend
        mSharePic = sharepic

        mImageLoader.displayImage(mSharePic, mShareGiftIv, mOptions)

        // An empty status hides the button, while a status other than "0" or "1" shows it with
        // whatever background and text it already had.
        if (StringUtils.isNullOrEmpty(mIsSend)) {
            gone(mShareGiftBtn)
        } else {
            visible(mShareGiftBtn)
            if(mIsSend == "0") {
                mShareGiftBtn.setBackgroundResource(R.drawable.bg_fb_share_btn_send_styles)
                mShareGiftBtn.text = mActivity.getText(R.string.share_gift_send)
            }else if(mIsSend == "1") {
                // Once the server reports "1", later sendGift calls skip the quantity decrement.
                giftSent = true
                mShareGiftBtn.setBackgroundResource(R.drawable.bg_fb_share_btn_sended_styles)
                mShareGiftBtn.text = mActivity.getText(R.string.share_gift_hadsend)
            }
        }
    }

    override fun onNoFBShareActivity() {
        // hasShared tells a first fetch that found no event apart from a send request, which
        // leaves the button in its sent state.
        if (!hasShared) {
            toastShort(mActivity, R.string.has_no_share_event)
        } else {
            mShareGiftBtn.setBackgroundResource(R.drawable.bg_fb_share_btn_sended_styles)
            mShareGiftBtn.text = mActivity.getText(R.string.share_gift_hadsend)
        }
    }

    override fun onGetFBShareError(code: String, error: String) {
        toastShort(mActivity, error)
    }
}
