/*
 * Builds and shows a full-screen country picker as soon as it is constructed. init runs initUI,
 * which sets up the window, finds the views and shows the dialog; then initData, which wires the
 * back key, the list adapters and the parsed country.json; then initListener for the close button.
 * This order is required, because the later steps use the lateinit views that initUI assigns.
 * Every way out dismisses the dialog first and then makes one call on the caller's listener:
 * onSelect after a tap on a country, or onNotifyDialogShow after back or close.
 */
package com.zalbezo.gp.countryselect.ui

import android.app.Activity
import android.app.Dialog
import android.os.Build
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.bean.CountrySelectResultData
import com.zalbezo.gp.countryselect.adapter.CountryListAdapter
import com.zalbezo.gp.countryselect.callback.OnCountrySelectListener
import com.zalbezo.gp.network.MoshiHelper
import com.zalbezo.gp.utils.AssetsUtils

/**
 * @Description: 国家选择dialog
 */
class CountrySelectDialog(
    activity: Activity,
    onCountrySelectListener: OnCountrySelectListener
) {
    var mActivity = activity
    var mOnCountrySelectListener = onCountrySelectListener
    private lateinit var mAdapter: CountryListAdapter
    /**
     * This initializer reads mActivity, so it has to stay below that property.
     */
    private var mDialog = Dialog(mActivity, R.style.CommonDialogStyle)
    private lateinit var mCountrySelectRv: RecyclerView
    private lateinit var mCloseIv: ImageView

    init {
        initUI()
        initData()
        initListener()
    }

    private fun initUI() {
        mDialog.window!!.attributes.windowAnimations =
            R.style.DialogAnimation
        mDialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mDialog.setContentView(R.layout.dialog_country_select)
        // Touches outside the dialog do not dismiss it; the only exits are the key listener, the
        // close button and a row tap.
        mDialog.setCancelable(false)
        val layoutParams: WindowManager.LayoutParams = mDialog.window!!.attributes
        layoutParams.systemUiVisibility =
            View.SYSTEM_UI_FLAG_IMMERSIVE or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN
        mDialog.window!!.attributes = layoutParams
        // From KITKAT on, sticky immersive mode is used so the bars hide again after being
        // revealed; older versions fall back to low-profile mode.
        val flags =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY else View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LOW_PROFILE
        mDialog.window!!.decorView.systemUiVisibility = flags
        mCloseIv = mDialog.findViewById(R.id.iv_close)
        mCountrySelectRv = mDialog.findViewById(R.id.rv_country_select)
        // The dialog is already showing here, before initData fills the list.
        mDialog.show()

    }

    private fun initData() {
        mDialog.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event != null) {
                // Repeat events from a held back key (repeatCount above 0) are skipped.
                if (event.repeatCount == 0) {
                    mDialog.dismiss()
                    mOnCountrySelectListener.onNotifyDialogShow()
                }
            }
            // Returning false leaves the key event unconsumed, so the dialog's default key
            // handling still runs.
            false
        }
        // This wrapper dismisses the picker before it forwards each callback, so the caller never
        // has to close it.
        mAdapter = CountryListAdapter(object : OnCountrySelectListener {
            override fun onSelect(code: String, country: String) {
                mDialog.dismiss()
                mOnCountrySelectListener.onSelect(code, country)
            }

            override fun onNotifyDialogShow() {
                mDialog.dismiss()
                mOnCountrySelectListener.onNotifyDialogShow()
            }
        },)
        mCountrySelectRv.layoutManager = LinearLayoutManager(mActivity,)
        mCountrySelectRv.adapter = mAdapter
        val countryFromAssets = AssetsUtils.getFromAssets(mActivity, "country.json").toString()
        val adapter = MoshiHelper.moshi
            .adapter<CountrySelectResultData>(
                object :
                    MoshiHelper.TypeToken<CountrySelectResultData>() {}.type
            )
        // If parsing yields null, the list is null as well and is passed on to the adapter
        // unchanged.
        val resultData = adapter.fromJson(countryFromAssets)
        val list = resultData?.list
        mAdapter.setNewInstance(list)
    }

    private fun initListener() {
        // The close button behaves like the back key: it dismisses the dialog and reports a close
        // with no country chosen.
        mCloseIv.setOnClickListener {
            mDialog.dismiss()
            mOnCountrySelectListener.onNotifyDialogShow()
        }
    }
}
