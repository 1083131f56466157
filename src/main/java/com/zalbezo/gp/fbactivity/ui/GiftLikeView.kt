/*
 * Displays a Facebook like-task gift list. On construction it inflates the layout, attaches the
 * adapter and requests the list once. A successful reply stores the explanation and the page link
 * and replaces the adapter data. Tapping the like text opens the stored link through an
 * ACTION_VIEW intent, and only once a non-empty link has arrived. Tapping the explanation text
 * shows the stored explanation as a toast. The loading hooks swap between the loading layout and
 * the data layout.
 */
package com.zalbezo.gp.fbactivity.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.bean.FBLikeItem
import com.zalbezo.gp.ext.gone
import com.zalbezo.gp.ext.singleClick
import com.zalbezo.gp.ext.toastShort
import com.zalbezo.gp.ext.visible
import com.zalbezo.gp.fbactivity.adapter.GiftLikeAdapter
import com.zalbezo.gp.fbactivity.callback.OnRequestFBLikeListListener
import com.zalbezo.gp.fbactivity.controller.FBGiftController
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader

/**
 * 有礼-喜欢视图
 */
@SuppressLint("ViewConstructor")
class GiftLikeView(
    activity: Activity, serverId: String,
    roleId: String, sdkUid: String,
    cText: String, imageLoader: ImageLoader,
    option: DisplayImageOptions
) : LinearLayout(activity), OnRequestFBLikeListListener {

    private var mActivity: Activity = activity
    private var mRoleId: String = roleId
    private var mServerId: String = serverId
    private var mSdkUid: String = sdkUid
    private var mCText: String = cText
    private var mOptions: DisplayImageOptions = option
    private lateinit var mLikeRv: RecyclerView
    private lateinit var mLoadingLayout: RelativeLayout
    private lateinit var mShowDataLayout: LinearLayout
    private lateinit var mExplainTv: TextView
    private lateinit var mLikeTv: TextView
    private var mController: FBGiftController
    private var mAdapter: GiftLikeAdapter
    private var mImageLoader: ImageLoader
    /**
     * Stays empty until a list success arrives, and the click handler checks for that.
     */
    private var mFBLink: String
    private var mExplain: String

    /**
     * Assignments come first because initUI fills the lateinit views that initData and
     * initListener use.
     */
    init {
        mFBLink = ""
        mExplain = ""
        mController = FBGiftController()
        mAdapter = GiftLikeAdapter(imageLoader, mOptions)
        mImageLoader = imageLoader
        initUI()
        initData()
        initListener()
    }

    /**
     * 初始化UI
     */
    fun initUI() {
        val likeView: View = mActivity.layoutInflater
            .inflate(R.layout.like_gift_view, null)
        this.addView(likeView, LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        mLikeRv = likeView.findViewById(R.id.rv_like)
        mLoadingLayout = likeView.findViewById(R.id.loading_ll)
        mShowDataLayout = likeView.findViewById(R.id.show_data_ll)
        mLikeTv = likeView.findViewById(R.id.tv_like)
        mExplainTv = likeView.findViewById(R.id.tv_explain)
    }

    /**
     * 初始化数据
     */
    fun initData() {
        mLikeRv.layoutManager = LinearLayoutManager(mActivity)
        mLikeRv.adapter = mAdapter
        // The list is requested only here, so after an error nothing in this view asks again.
        mController.getFBLikeList(mActivity, mServerId, mRoleId, mSdkUid, mCText, this)
    }

    /**
     * 初始化监听
     */
    fun initListener() {
        mLikeTv.singleClick {
            // Before any success, or when the server sends an empty link, the tap does nothing.
            if (mFBLink.isNotEmpty()) {
                // startActivity throws ActivityNotFoundException if no app can handle the parsed
                // URI.
                mActivity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(mFBLink)))
            }
        }
        mExplainTv.singleClick {
            mActivity.toastShort(mExplain)
        }
    }

    /**
     * 显示加载
     */
    override fun showLoading() {
        // Only one of the two layouts is visible at a time, and dismissLoading reverses this.
        mLoadingLayout.visible()
        mShowDataLayout.gone()
    }

    /**
     * 取消加载
     */
    override fun dismissLoading() {
        mLoadingLayout.gone()
        mShowDataLayout.visible()
    }

    /**
     * 获取喜欢任务成功
     */
    override fun onGetFBLikeListSuccess(
        explain: String,
        fbLink: String,
        data: MutableList<FBLikeItem>
    ) {
        mExplain = explain
        mFBLink = fbLink
        // Replaces any earlier list with the new data.
        mAdapter.setNewInstance(data)
    }

    /**
     * 获取喜欢任务失败
     */
    override fun onGetFBLikeListError(code: String, error: String) {
        // Joined without a separator, so code "500" and error "fail" show as "500fail".
        mActivity.toastShort( code + error)
    }
}
