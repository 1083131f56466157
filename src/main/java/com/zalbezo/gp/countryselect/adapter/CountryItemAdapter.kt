/*
 * Binds one country row: it shows the country code, picks the display name that matches the
 * device's default language, and reports a tap to the shared OnCountrySelectListener. That
 * listener comes down from CountryListAdapter, so every row in every group reports to the same
 * place. Whatever language is shown, the selection always passes the code and the English name.
 */
package com.zalbezo.gp.countryselect.adapter

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.bean.CountrySelectItem
import com.zalbezo.gp.countryselect.callback.OnCountrySelectListener
import java.util.Locale

/**
 * @Description: 国家列表子项Adapter
 */
class CountryItemAdapter(onCountrySelectListener: OnCountrySelectListener) :
    BaseQuickAdapter<CountrySelectItem, BaseViewHolder>(R.layout.item_country_layout,) {
    /**
     * The listener is kept for the adapter's lifetime and shared by all rows it binds.
     */
    private var mOnCountrySelectListener = onCountrySelectListener
    override fun convert(holder: BaseViewHolder, item: CountrySelectItem) {
        val codeTv = holder.getView<TextView>(R.id.tv_country_code)
        val countryNameTv = holder.getView<TextView>(R.id.tv_country_name)
        val countrySelectRl = holder.getView<RelativeLayout>(R.id.country_select_rl)
        codeTv.text = item.codeKey.toString()
        // Android reports Indonesian as "in", so that branch reads idKey; any language not listed,
        // such as "fr", falls through to enKey.
        val language = Locale.getDefault().language
        when (language) {
            "ar" -> {
                countryNameTv.text = item.arKey.toString()
            }

            "es" -> {
                countryNameTv.text = item.esKey.toString()
            }

            "in" -> {
                countryNameTv.text = item.idKey.toString()
            }

            "pt" -> {
                countryNameTv.text = item.ptKey.toString()
            }

            "ru" -> {
                countryNameTv.text = item.ruKey.toString()
            }

            "th" -> {
                countryNameTv.text = item.thKey.toString()
            }

            "zh" -> {
                countryNameTv.text = item.zhKey.toString()
            }

            else -> {
                countryNameTv.text = item.enKey.toString()
            }
        }
        // 800ms 内的重复点击被忽略
        countrySelectRl.setOnClickListener(object : View.OnClickListener {
            // A new listener object is made on each bind, so this timestamp is per bound row and
            // starts again at zero when the row is rebound.
            private var lastClickTime = 0L

            override fun onClick(view: View?) {
                val currentTime = System.currentTimeMillis()
                // Example: with lastClickTime at 0, a tap at 1000 ms passes and stores 1000; a tap
                // at 1500 ms is dropped (500 is not above 800); a tap at 1900 ms passes.
                if (currentTime - lastClickTime > 800L) {
                    lastClickTime = currentTime
                    mOnCountrySelectListener.onSelect(item.codeKey.toString(), item.enKey.toString())
                }
            }
        })
    }
}
