/*
 * Exercises the cellar screen's rating dialog and its contact dialogs against the backend.
 * Expected rating figures are computed from the server's counts read just before rating, not from
 * fixed numbers. Contact buttons are checked through the dial and mail intents their taps start.
 * Handler activities are registered in the shadow package manager where a start needs one.
 */
package pt.cytafen.winetravel

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.ImageButton
import androidx.fragment.app.DialogFragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pt.cytafen.winetravel.frags.ClassifyDialogFrag
import pt.cytafen.winetravel.server.GeoAsyncTask

@RunWith(RobolectricTestRunner::class)
class RatingAndContactTest {

    @Before fun setUp() = hostReady()

    /** The cellar as the server holds it now (ratings are shared by the whole test run). */
    private fun serverCellar(id: Long) = geoTask(GeoAsyncTask.actionpost, "appdata/$id/wcellar/", "", GeoAsyncTask.RETURN_JSONOBJECT).data as JSONObject

    @Test fun ratingIsRecordedAndClosesTheDialog() {
        val before = serverCellar(16)
        val act = CellarScreen.open(16)
        val dlg = CellarScreen.dialogOf(act, R.id.bt_review, "ClassifyDialogFrag").dialog as AlertDialog
        val stars = listOf(R.id.ib_star1, R.id.ib_star2, R.id.ib_star3, R.id.ib_star4, R.id.ib_star5)
            .map { dlg.findViewById<ImageButton>(it) }
        // Tapping star one and then star three leaves the last tap in force: three filled stars,
        // two outlined, a rating of 3.
        stars[0].performClick()
        stars[2].performClick()
        val full = R.drawable.ic_star_black_24dp
        val empty = R.drawable.ic_star_outline_black_24dp
        // createdFromResId reports which drawable resource each button shows now.
        assertEquals(listOf(full, full, full, empty, empty), stars.map { shadowOf(it.drawable).createdFromResId })

        dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The dialog closes after the server's answer, which arrives from another thread.
        waitUntil { !dlg.isShowing }

        val srl = act.findViewById<SwipeRefreshLayout>(R.id.srl_refresh)
        // pull sets the spinner and calls the refresh listener directly, so the screen reloads the
        // cellar from the server.
        pull(srl)
        waitUntil { !srl.isRefreshing }
        // Worked numbers: if the server held ucc 10 and uct 41, the screen must show 11 ratings
        // and an average of (41 + 3) / 11 = 4.0.
        val count = before.getInt("ucc") + 1
        assertEquals(act.getString(R.string.poidetails_class_count, count), CellarScreen.text(act, R.id.tv_uccount))
        assertEquals(act.getString(R.string.poidetails_class_avg, (before.getInt("uct") + 3.0) / count),
            CellarScreen.text(act, R.id.tv_ucavg))
    }

    @Test fun refusedRatingKeepsTheDialogOpen() {
        // The app sends the id of the cellar on screen; the server holds no cellar 999.
        val act = CellarScreen.open(999)
        // The dialog is shown directly, with cellar id 999 as its argument.
        val frag = ClassifyDialogFrag()
        frag.arguments = Bundle().apply { putLong(ClassifyDialogFrag.extra_id, 999) }
        frag.show(act.supportFragmentManager, ClassifyDialogFrag.TAG)
        // Idling lets the fragment transaction commit, so the dialog exists before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        val dlg = frag.dialog as AlertDialog
        val error = dlg.findViewById<View>(R.id.tv_error)
        // INVISIBLE keeps the error line's space in the layout while it is hidden.
        assertEquals(View.INVISIBLE, error.visibility)
        dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { error.visibility == View.VISIBLE }
        // A refused rating leaves the dialog showing for another try.
        assertTrue(dlg.isShowing)
    }

    @Test fun contactsOpenTheDialerAndAMailApp() {
        // Registers a dialer for tel intents before the screen opens.
        CellarScreen.installHandler(Intent.ACTION_DIAL, "tel")
        val act = CellarScreen.open(13)
        val phones = CellarScreen.contactButtons(act, R.id.bt_call)
        assertEquals(listOf("+351 266 500 200", "+351 912 345 678"), phones.map { it.text.toString() })
        // The second number travels in a tel URI with its spaces kept.
        phones[1].performClick()
        val dial = shadowOf(act).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:+351 912 345 678", dial.dataString)

        (act.supportFragmentManager.findFragmentByTag("ContactDialogFrag") as DialogFragment).dismiss()
        val mails = CellarScreen.contactButtons(act, R.id.bt_email)
        assertEquals(listOf("visitas@azinheiravelha.example"), mails.map { it.text.toString() })
        // With no mail app installed, a tap opens nothing, as a start that nothing handles would fail.
        shadowOf(app()).checkActivities(true)
        mails[0].performClick()
        assertNull(shadowOf(act).nextStartedActivity)
        // Once a mailto handler is registered, the same tap starts the intent.
        CellarScreen.installHandler(Intent.ACTION_SENDTO, "mailto")
        mails[0].performClick()
        val mail = shadowOf(act).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:visitas@azinheiravelha.example", mail.dataString)
    }
}
