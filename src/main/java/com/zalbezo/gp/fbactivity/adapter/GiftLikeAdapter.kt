/*
 * Binds FBLikeItem entries to rows inflated from like_list_item, showing each item's logo, title
 * and content. The adapter starts empty and receives items later through BaseQuickAdapter. Logos
 * load through the supplied ImageLoader with the supplied display options, and a button reflects
 * each item's completion state.
 */
package com.zalbezo.gp.fbactivity.adapter

import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.bean.FBLikeItem
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader

class GiftLikeAdapter(imageLoader: ImageLoader, option: DisplayImageOptions) :
    BaseQuickAdapter<FBLikeItem, BaseViewHolder>(R.layout.like_list_item, null) {

    /**
     * Kept as mutable fields, so replacing the loader or options affects only rows bound after the
     * change.
     */
    var mOptions = option
    var mImageLoader = imageLoader

    /**
     * Runs for every bound row, including recycled ones, so the values set here overwrite those of
     * the previous item.
     */
    override fun convert(holder: BaseViewHolder, item: FBLikeItem) {
        val ivLike = holder.getView<ImageView>(R.id.iv_like)
        val tvTitle = holder.getView<TextView>(R.id.tv_like_title)
        val tvDirection = holder.getView<TextView>(R.id.tv_like_direction)
        val btnReach = holder.getView<Button>(R.id.btn_like_reach)

        mImageLoader.displayImage(item.logo, ivLike, mOptions)
        tvTitle.text = item.title
        tvDirection.text = item.content

        // Both states share the ic_fb_like_reach background and differ only in label and text
        // colour; any value other than "0" or "1" leaves the button as it was.
        when (item.complete) {
            "0" -> {
                btnReach.setBackgroundResource(R.drawable.ic_fb_like_reach)
                btnReach.text = context.getText(R.string.like_incompleted)
                btnReach.setTextColor(context.resources.getColor(R.color.fb_unlike_color))
            }
            "1" -> {
                btnReach.setBackgroundResource(R.drawable.ic_fb_like_reach)
                btnReach.text = context.getText(R.string.like_completed)
                btnReach.setTextColor(context.resources.getColor(R.color.fb_like_color))
            }
            else -> {
            }
        }
    }
}
