/*
 * Binds FBInviteItem entries to rows inflated from invite_list_item, one item per row. The adapter
 * starts with no data, so items must be supplied later through BaseQuickAdapter. Each row's logo
 * goes through the supplied ImageLoader with the supplied display options.
 */
package com.zalbezo.gp.fbactivity.adapter

import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.bean.FBInviteItem
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader

class GiftInviteAdapter(imageLoader: ImageLoader, option: DisplayImageOptions) :
    BaseQuickAdapter<FBInviteItem, BaseViewHolder>(R.layout.invite_list_item, null) {
    /**
     * Both fields are mutable, so a caller can swap the loader or options, and the change reaches
     * only rows bound afterwards.
     */
    var mOptions = option
    var mImageLoader = imageLoader

    /**
     * BaseQuickAdapter calls this for every row it binds, including recycled rows, so each view
     * set here replaces values left by an earlier item.
     */
    override fun convert(holder: BaseViewHolder, item: FBInviteItem) {
        val ivInvite = holder.getView<ImageView>(R.id.iv_invite)
        val tvPeoCount = holder.getView<TextView>(R.id.tv_people_count)
        val tvInviteContent = holder.getView<TextView>(R.id.tv_invite_content)
        val btnInvite = holder.getView<TextView>(R.id.btn_invite)

        mImageLoader.displayImage(item.targetlogo, ivInvite, mOptions)
        // Example: a targetnum of "5" yields "5" followed directly by the localized
        // invite_people_text, with no separator added.
        tvPeoCount.text = item.targetnum + context.getString(R.string.invite_people_text)
        tvInviteContent.text = item.packcomtent

        // complete is matched as a string: "0" gives the send style, "1" the already-sent style,
        // and any other value leaves the button untouched.
        when (item.complete) {
            "0" -> {
                btnInvite.setBackgroundResource(R.drawable.bg_fb_invite_btn_send_styles)
                btnInvite.text = context.getText(R.string.invite_peo_send)
            }
            "1" -> {
                btnInvite.setBackgroundResource(R.drawable.bg_fb_invite_btn_sended_styles)
                btnInvite.text = context.getText(R.string.invite_peo_hadsend)
            }
            else -> {
            }
        }
    }
}
