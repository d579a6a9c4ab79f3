/*
 * Checks the language picker. It loads the languages from the backend into one button each,
 * disables the language already in use, and saves the picked code with RESULT_OK. A failed load
 * shows an error panel with retry, and close returns RESULT_CANCELED.
 */
package pt.cytafen.winetravel

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pt.cytafen.winetravel.acts.SelectLangActivity
import pt.cytafen.winetravel.dto.MyUtils

@RunWith(RobolectricTestRunner::class)
class SelectLangTest {

    @Before fun setUp() = hostReady()

    /**
     * Every child of ll_langs is cast to Button, so any other child type fails the cast.
     */
    private fun buttons(act: Activity) = act.findViewById<LinearLayout>(R.id.ll_langs).let { ll ->
        (0 until ll.childCount).map { ll.getChildAt(it) as Button }
    }

    private fun open(): SelectLangActivity {
        val act = Robolectric.buildActivity(SelectLangActivity::class.java).setup().get()
        // The list arrives from the backend off the main thread, so the test polls until buttons
        // appear.
        waitUntil { buttons(act).isNotEmpty() }
        assertEquals(View.GONE, act.findViewById<View>(R.id.ll_loading).visibility)
        assertEquals(View.GONE, act.findViewById<View>(R.id.ll_error).visibility)
        return act
    }

    @Test fun pickSavesLanguageAndReturnsOk() {
        // With Portuguese saved as current, its button is the disabled one below.
        MyUtils.updateLanguage(app(), "pt")
        val act = open()
        assertEquals(listOf("English", "Português"), buttons(act).map { it.text.toString() })
        assertEquals(listOf(true, false), buttons(act).map { it.isEnabled })
        buttons(act)[0].performClick()
        assertEquals("en", MyUtils.getLangCode(app()))
        assertEquals(Activity.RESULT_OK, shadowOf(act).resultCode)
        assertTrue(act.isFinishing)
    }

    @Test fun failureShowsErrorRetryLoadsAndCloseCancels() {
        // The first load fails while the backend is stopped. Backend keeps its port, so after the
        // restart below the app reaches it at the same address.
        Backend.stop()
        val act = Robolectric.buildActivity(SelectLangActivity::class.java).setup().get()
        waitUntil { act.findViewById<View>(R.id.ll_error).visibility == View.VISIBLE }
        assertTrue(buttons(act).isEmpty())

        Backend.start()
        act.findViewById<View>(R.id.bt_retry).performClick()
        // Retry shows the loading panel at once, before any answer arrives.
        assertEquals(View.VISIBLE, act.findViewById<View>(R.id.ll_loading).visibility)
        waitUntil { buttons(act).isNotEmpty() }
        assertEquals(View.GONE, act.findViewById<View>(R.id.ll_error).visibility)
        // A second retry after a success reloads, and the equality below shows the list is not
        // doubled.
        act.findViewById<View>(R.id.bt_retry).performClick()
        waitUntil { act.findViewById<View>(R.id.ll_loading).visibility == View.GONE }
        assertEquals(listOf("English", "Português"), buttons(act).map { it.text.toString() })

        act.findViewById<View>(R.id.bt_close).performClick()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(act).resultCode)
        assertTrue(act.isFinishing)
    }
}
