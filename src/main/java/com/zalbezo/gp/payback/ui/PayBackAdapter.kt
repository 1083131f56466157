/*
 * Binds each PayBackListResultItem to a row of item_pay_back_layout. Each row shows a 1-based row
 * number, the product, and an operation button whose look and clickability depend on the item's
 * repay status.
 */
package com.zalbezo.gp.payback.ui

import android.annotation.SuppressLint
import android.graphics.Color
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.bean.PayBackListResultItem

class PayBackAdapter : BaseQuickAdapter<PayBackListResultItem, BaseViewHolder>(R.layout.item_pay_back_layout) {

    /**
     * Repay status meaning still owed; convert compares the status's string form against it.
     */
    val noPayBack = "0"
    val isPayBack = "1"

    @SuppressLint("UseCompatLoadingForDrawables")
    override fun convert(holder: BaseViewHolder, item: PayBackListResultItem) {

        val payBackOrderTv = holder.getView<TextView>(R.id.tv_pay_back_order)
        val payBackProductTv = holder.getView<TextView>(R.id.tv_pay_back_product)
        val payBackOperationTv = holder.getView<TextView>(R.id.tv_pay_back_operation)

        // The row number is the holder position plus one, so the first row shows "1".
        payBackOrderTv.text = (holder.position + 1).toString()
        payBackProductTv.text = item.product.toString()

        // Only a status whose string is exactly "0" gets the yellow, clickable pay-back button;
        // any other value, such as "1", gets the grey completed state.
        if (item.repayStatus.toString() == noPayBack) {
            payBackOperationTv.setTextColor(Color.WHITE)
            payBackOperationTv.background =
                context.resources.getDrawable(R.drawable.bg_pay_back_yellow)
            payBackOperationTv.setText(R.string.pay_back_text)
            payBackOperationTv.isClickable = true
        } else {
            payBackOperationTv.setTextColor(Color.WHITE)
            payBackOperationTv.background =
                context.resources.getDrawable(R.drawable.bg_pay_back_grey)
            payBackOperationTv.setText(R.string.pay_back_complete_text)
            payBackOperationTv.isClickable = false
        }
    }
}
