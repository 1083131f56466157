/*
 * Feeds a ViewPager from a list of views kept in memory. instantiateItem attaches the stored view
 * itself and returns it as the page key. destroyItem only detaches that view, so the same instance
 * comes back when the page is shown again.
 */
package com.zalbezo.gp.widget

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

/**
 * Pages are the views given to add(), in that order.
 */
class GiftPagerAdapter(context: Context) : PagerAdapter() {

    private val mViews = ArrayList<View>()

    fun add(view: View) {
        mViews.add(view)
        notifyDataSetChanged()
    }

    override fun getCount(): Int = mViews.size

    /**
     * The identity check works because instantiateItem returns the view itself as the key.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = mViews[position]
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }
}
