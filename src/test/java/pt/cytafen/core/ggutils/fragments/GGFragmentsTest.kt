/*
 * Robolectric tests for the alert, confirm, date-time picker and web view dialog fragments. Each
 * is shown from a FragmentActivity through show(), which runs the pending fragment transaction and
 * checks that the dialog is up and that its theme is light or dark as asked. press() clicks a
 * button and expects the dialog to close. Titles and messages are read through a helper that
 * returns null for a hidden view.
 */
package pt.cytafen.core.ggutils.fragments

import android.app.Dialog
import android.os.Looper
import android.util.TypedValue
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pt.cytafen.core.ggutils.R
import java.util.Calendar
import java.util.GregorianCalendar

@RunWith(RobolectricTestRunner::class)
class GGFragmentsTest {

    private val act = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    /** Shows the dialog from the activity; checks it is up with the light or dark theme. */
    private fun show(frag: DialogFragment, dark: Boolean): Dialog {
        frag.show(act.supportFragmentManager, "dlg")
        // Showing is a fragment transaction posted to the main looper; without idling it, dialog
        // would still be null.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = frag.dialog!!
        assertTrue(dialog.isShowing)
        // isLightTheme resolves to a non-zero value in a light theme, so dark is expected exactly
        // when it is zero.
        val light = TypedValue().also { dialog.context.theme.resolveAttribute(androidx.appcompat.R.attr.isLightTheme, it, true) }
        assertEquals(!dark, light.data != 0)
        return dialog
    }

    private fun Dialog.text(id: Int) = findViewById<TextView>(id).let { if (it.visibility == View.VISIBLE) it.text.toString() else null }

    private fun Dialog.press(id: Int) {
        findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(isShowing)
    }

    @Test fun alertAndConfirmTellWhatWasPressed() {
        var okAt = 0L
        val alert = GGFragmentAlert.newInstance().apply { setTitle("Title"); setMessage("Msg"); setOnConfirmListenner { okAt = it } }
        show(alert, false).apply {
            assertEquals("Title", text(R.id.tv_title))
            assertEquals("Msg", text(R.id.tv_msg))
            press(R.id.bt_ok)
        }
        // The OK listener receives a long, and the test checks only that it is positive.
        assertTrue(okAt > 0)

        val answers = mutableListOf<Boolean>()
        for (button in listOf(R.id.bt_cancel, R.id.bt_ok)) {
            // A fresh confirm is built for each button because each press dismisses the dialog.
            // With no title set, the title view stays hidden.
            val confirm = GGFragmentConfirm.newInstance().apply { setMessage("Sure?"); setDark(true); setOnConfirmListenner { ok, _ -> answers += ok } }
            show(confirm, true).apply {
                assertNull(text(R.id.tv_title))
                assertEquals("Sure?", text(R.id.tv_msg))
                press(button)
            }
        }
        // Cancel reports false and OK reports true, in loop order.
        assertEquals(listOf(false, true), answers)
    }

    @Test fun dateTimePickerModes() {
        val titles = mapOf(GGFragmentDateTimePicker.MODE_DATE to R.string.fragment_date_time_d,
            GGFragmentDateTimePicker.MODE_TIME to R.string.fragment_date_time_h,
            GGFragmentDateTimePicker.MODE_DATE_AND_TIME to R.string.date_time_title)
        for ((mode, title) in titles) {
            var picked: Calendar? = null
            val frag = GGFragmentDateTimePicker.newInstance().apply {
                setMode(mode); setDark(mode == GGFragmentDateTimePicker.MODE_TIME)
                setCalendar(GregorianCalendar(2024, 2, 5, 10, 20, 30))
                setOnDateTimeConfirm { picked = it }
            }
            show(frag, mode == GGFragmentDateTimePicker.MODE_TIME).apply {
                assertEquals(act.getString(title), text(R.id.tv_title))
                // The date picker shows unless the mode is time only, and the time picker shows
                // unless it is date only.
                assertEquals(mode != GGFragmentDateTimePicker.MODE_TIME, findViewById<View>(R.id.dp_date).visibility == View.VISIBLE)
                assertEquals(mode != GGFragmentDateTimePicker.MODE_DATE, findViewById<View>(R.id.tp_time).visibility == View.VISIBLE)
                press(if (mode == GGFragmentDateTimePicker.MODE_DATE_AND_TIME) R.id.bt_cancel else R.id.bt_ok)
            }
            // Cancel leaves the callback unfired. OK returns the set date and time with seconds
            // cleared, so 10:20:30 becomes 10:20:00.
            if (mode == GGFragmentDateTimePicker.MODE_DATE_AND_TIME) assertNull(picked)
            else assertEquals(GregorianCalendar(2024, 2, 5, 10, 20, 0).time, picked!!.time)
        }
    }

    @Test fun webViewShowsTitleAndPage() {
        for (dark in listOf(false, true)) {
            val frag = GGFragmentWebView.newInstance().apply { setTitle(R.string.about_licenses); setHTML("file:///android_asset/x.html"); setDark(dark) }
            show(frag, dark).apply {
                assertEquals(act.getString(R.string.about_licenses), text(R.id.tv_title))
                assertEquals("file:///android_asset/x.html", shadowOf(findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
                // No button closes this dialog, so it is dismissed by hand before the next theme
                // is tried.
                dismiss()
            }
        }
    }
}
