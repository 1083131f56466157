/*
 * Renders one country group as a title above a nested, non-scrolling list of its countries. Each
 * group gets its own CountryItemAdapter, which reports taps to the same listener this adapter was
 * given.
 */
package com.zalbezo.gp.countryselect.adapter

import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.bean.CountrySelectList
import com.zalbezo.gp.countryselect.callback.OnCountrySelectListener

/**
 * @Description: 国家列表父项Adapter
 */
class CountryListAdapter(onCountrySelectListener: OnCountrySelectListener) :
    BaseQuickAdapter<CountrySelectList, BaseViewHolder>(R.layout.list_country_layout,) {
    private var mOnCountrySelectListener = onCountrySelectListener
    override fun convert(holder: BaseViewHolder, item: CountrySelectList) {
        val titleTv = holder.getView<TextView>(R.id.tv_title)
        val recyclerView = holder.getView<RecyclerView>(R.id.rv_country_select)
        // A fresh inner adapter and layout manager are made on every bind, so a recycled holder
        // never keeps the previous group's rows.
        val itemAdapter = CountryItemAdapter(mOnCountrySelectListener)
        // 内层列表不自行滚动，由外层列表滚动
        val linearLayoutManager = object : LinearLayoutManager(context) {
            override fun canScrollVertically(): Boolean = false
        }
        recyclerView.layoutManager = linearLayoutManager
        // The rows are loaded before the adapter is attached, so the inner list shows them from
        // its first layout pass.
        itemAdapter.setList(item.items)
        recyclerView.adapter = itemAdapter
        titleTv.text = item.title
    }
}
