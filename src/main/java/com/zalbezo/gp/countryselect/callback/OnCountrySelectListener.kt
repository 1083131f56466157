/*
 * Reports a chosen country's code and name, or that the picker was closed without a choice.
 */
package com.zalbezo.gp.countryselect.callback

/**
 * @Description: 国家选择接口回调
 */
interface OnCountrySelectListener {
    fun onSelect(code: String, country: String)
    fun onNotifyDialogShow()
}
