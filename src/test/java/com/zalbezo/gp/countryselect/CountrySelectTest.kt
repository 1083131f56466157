/*
 * Opens the bind-phone dialog after the start, taps its country row to open the country list read
 * from assets/country.json, picks the top country and checks that the list closes and the pick is
 * written into the bind dialog's code and name views. The list's first three texts show its
 * layout: a section letter, then a country's name and its dialling code.
 */
package com.zalbezo.gp.countryselect

import android.view.View
import android.widget.TextView
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.floats.callback.OnDialogShowListener
import com.zalbezo.gp.floats.ui.FloatBindPhoneDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.GameTest

@RunWith(RobolectricTestRunner::class)
class CountrySelectTest : GameTest() {

    /** The bind-phone screen opens the list read from assets/country.json; a tapped country comes back to it. */
    @Test
    fun countryListFromTheAssetHandsThePickedCountryBack() {
        startGame()
        // Constructing the dialog shows it; the listener does nothing because nothing here waits
        // on it.
        FloatBindPhoneDialog(game, "1", "1", "100001", object : OnDialogShowListener { override fun notifyDialogShow() {} })
        val bind = shownDialog()
        click(bind.view(R.id.country_select_rl))
        val select = shownDialog()
        assertEquals(listOf("A", "Argentina", "54"), texts(select.view(R.id.rv_country_select)).take(3))
        // findViewById returns the first row under the list holding country_select_rl, which is
        // Argentina given the texts checked above.
        click(select.findViewById<View>(R.id.rv_country_select).findViewById(R.id.country_select_rl))
        assertFalse(select.isShowing)
        assertEquals("54", bind.view<TextView>(R.id.tv_country_code).text.toString())
        assertEquals("Argentina", bind.view<TextView>(R.id.tv_country_name).text.toString())
    }
}
