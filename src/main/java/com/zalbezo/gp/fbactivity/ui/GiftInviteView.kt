/*
 * Displays a Facebook friend-invite gift list with a progress bar and a counter of invites sent
 * against the maximum. On construction it inflates the layout, attaches the adapter and requests
 * the list with an empty fbId. Tapping any item opens the Facebook invite dialog. On success with
 * recipients, the recipient ids are joined and sent back through the same request with isInvite
 * set. The isInvite and saveInvite flags decide how the next controller callback is handled: the
 * save reply may decrement the stored "quantity" and then starts a plain reload, and only that
 * reload's result fills the views.
 */
package com.zalbezo.gp.fbactivity.ui

import android.app.Activity
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.bean.FBInviteItem
import com.zalbezo.gp.ext.gone
import com.zalbezo.gp.ext.singleClick
import com.zalbezo.gp.ext.toastShort
import com.zalbezo.gp.ext.visible
import com.zalbezo.gp.facebook.FacebookManager
import com.zalbezo.gp.facebook.OnFacebookInviteListener
import com.zalbezo.gp.fbactivity.adapter.GiftInviteAdapter
import com.zalbezo.gp.fbactivity.callback.OnRequestFBInviteListListener
import com.zalbezo.gp.fbactivity.controller.FBGiftController
import com.zalbezo.gp.utils.LogUtil
import com.zalbezo.gp.utils.SpUtils
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader

/**
 * 有礼-邀请好友视图
 */
class GiftInviteView(
    activity: Activity, serverId: String,
    roleId: String, sdkUid: String,
    cText: String, imageLoader: ImageLoader,
    option: DisplayImageOptions
) : LinearLayout(activity), OnRequestFBInviteListListener {
    private var mActivity: Activity = activity
    private var mRoleId: String = roleId
    private var mServerId: String = serverId
    private var mSdkUid: String = sdkUid
    private var mCText: String = cText
    private var mOptions: DisplayImageOptions = option
    private var mController: FBGiftController
    private var mAdapter: GiftInviteAdapter
    private lateinit var mInviteRv: RecyclerView
    private lateinit var mLoadingLayout: RelativeLayout
    private lateinit var mShowDataLayout: LinearLayout
    private lateinit var mExplainTv: TextView
    private lateinit var mInviteFriendsPb: ProgressBar
    private lateinit var mInviteFriendsTv: TextView
    private var mImageLoader: ImageLoader
    /**
     * Language passed to the invite dialog; empty until the first list success stores one.
     */
    private var mInviteLang: String
    private var mExplain: String
    private var mActiveId: String
    /**
     * True from a successful invite until its save reply arrives; it is also sent with each
     * request.
     */
    private var isInvite: Boolean = false
    /**
     * Set once the save reply has been consumed, so later successes are treated as list data.
     */
    private var saveInvite: Boolean = false

    /**
     * Fields must be assigned before initUI, and initUI must run before initData and initListener,
     * because those read the lateinit views and the lateinit fields throw if still unset.
     */
    init {
        mInviteLang = ""
        mExplain = ""
        mActiveId = ""
        mController = FBGiftController()
        mAdapter = GiftInviteAdapter(imageLoader, mOptions)
        mImageLoader = imageLoader
        initUI()
        initData()
        initListener()
    }

    /**
     * 初始化UI
     */
    fun initUI() {
        val inviteView: View = mActivity.layoutInflater
            .inflate(R.layout.invite_gift_view, null)
        addView(inviteView, LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        mInviteRv = inviteView.findViewById(R.id.rv_invite)
        mLoadingLayout = inviteView.findViewById(R.id.loading_ll)
        mShowDataLayout = inviteView.findViewById(R.id.show_data_ll)
        mExplainTv = inviteView.findViewById(R.id.tv_explain)
        mInviteFriendsPb = inviteView.findViewById(R.id.pgb_loading)
        mInviteFriendsTv = inviteView.findViewById(R.id.tv_invite_friends)
    }

    /**
     * 初始化数据
     */
    fun initData() {
        mInviteRv.layoutManager = LinearLayoutManager(mActivity)
        mInviteRv.adapter = mAdapter
        // The first load sends no recipients and an empty active id, since none is known yet.
        requestData("", mActiveId)
    }

    /**
     * 初始化监听
     */
    fun initListener() {
        mExplainTv.singleClick {
            mActivity.toastShort(mExplain)
        }
        // Item position and view are ignored, so every row opens the same invite dialog.
        mAdapter.setOnItemClickListener { _, _, _ ->
            FacebookManager.inviteFacebook(mActivity, mInviteLang, object : OnFacebookInviteListener {
                override fun onSuccess(requestId: String?, requestRecipients: List<String>?) {
                    LogUtil.d("FacebookInviteActivity onSuccess")
                    LogUtil.d("FacebookInviteActivity requestRecipients:$requestRecipients")
                    // A success with no request id or no recipients changes no state and sends
                    // nothing.
                    if (requestId != null && requestRecipients != null && !requestRecipients.isEmpty()) {
                        val buffer: StringBuffer = StringBuffer()
                        for (recipient in requestRecipients) {
                            buffer.append(recipient)
                            buffer.append("|")
                        }
                        // Drops the trailing separator, so recipients a and b become "a|b|" and
                        // then "a|b".
                        buffer.deleteCharAt(buffer.length - 1)
                        LogUtil.d("FacebookInviteActivity buffer:$buffer")
                        //判断保存是否成功
                        isInvite = true
                        saveInvite = false
                        // Sends the recipients with isInvite true, and the reply is routed to the
                        // save branch.
                        requestData(buffer.toString(), mActiveId)
                    }
                }

                override fun onError(error: String) {
                    LogUtil.d("FacebookInviteActivity onError:$error")
                    mActivity.toastShort( error)
                }

                override fun onCancel() {
                    LogUtil.d("FacebookInviteActivity onCancel")
                }
            })
        }
    }

    /**
     * 请求数据
     */
    fun requestData(fbId: String, activeId: String) {
        mController.getFBInviteList(
            mActivity, mServerId, mRoleId, mSdkUid, isInvite,
            fbId, activeId, mCText, this
        )
    }

    /**
     * 显示加载
     */
    override fun showLoading() {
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
     * 获取邀请任务列表成功
     */
    override fun onGetFBInviteListSuccess(
        activeId: String,
        invitelang: String,
        maxinvitenum: String,
        invitenum: String,
        explain: String,
        data: MutableList<FBInviteItem>
    ) {
        // The first success after an invite is the reply to the save request, not a list to show.
        // This branch runs once for each invite; the reload after it is a plain list request.
        if (isInvite && !saveInvite) {
            saveInvite = true
            isInvite = false
            // toInt throws NumberFormatException if the server sends a non-numeric count.
            val total: Int = maxinvitenum.toInt()
            val invited: Int = invitenum.toInt()
            // Decrements only when the invite quota is reached, for example 5 of 5. If "quantity"
            // was never stored, the default -1 makes the saved value -2.
            if (invited >= total) {
                val quantity: Int =
                    SpUtils.getSpValue(mActivity, "quantity", -1) - 1
                SpUtils.putSpValue(mActivity, "quantity", quantity)
            }
            LogUtil.d("保存成功")
            // Reloads with an empty fbId so the view shows the updated counts.
            requestData("", mActiveId)
            return
        }

        mActiveId = activeId
        mInviteLang = invitelang
        // Sets max before progress so the progress value is bounded by the new maximum.
        mInviteFriendsPb.max = maxinvitenum.toInt()
        mInviteFriendsPb.progress = invitenum.toInt()
        // With 3 of 5 invited this reads invite_text + "(3/5)" + invite_friend_text.
        mInviteFriendsTv.text = mActivity.getString(R.string.invite_text) +
                "(" + invitenum + "/" + maxinvitenum + ")" +
                mActivity.getString(R.string.invite_friend_text)
        mExplain = explain
        // Replaces the whole list rather than appending.
        mAdapter.setNewInstance(data)
    }

    /**
     * 获取邀请任务列表为空
     */
    override fun onNoFBInviteActivity() {
        // An empty reply while a save is pending gets a different message from an ordinary empty
        // list.
        if (isInvite && !saveInvite) {
            mActivity.toastShort(R.string.friend_has_been_invited)
        } else {
            mActivity.toastShort(R.string.has_no_invite_friend_event)
        }
    }

    /**
     * 获取邀请任务列表失败
     */
    override fun onGetFBInviteListError(code: String, error: String) {
        // Code and message are joined with no separator.
        mActivity.toastShort(code + error)
    }
}
