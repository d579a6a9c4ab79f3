/*
 * Checks the cellar detail screen: its text and rating figures, link buttons shown only for links
 * the cellar has, the map and photo intents, and the error panel for an unknown id. CellarScreen
 * holds helpers shared with the rating and photo tests. They open the screen with its start extras
 * and wait for the first load. They also register handler activities in the shadow package manager
 * and tap buttons that show dialog fragments.
 */
package pt.cytafen.winetravel

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pt.cytafen.winetravel.acts.PhotosSliderActivity
import pt.cytafen.winetravel.acts.WineCellarInfo

/** The cellar screen as the list opens it, and what a device offers around it. */
internal object CellarScreen {
    /**
     * Builds the start intent with the cellar id and a title extra, then waits for the first
     * load's spinner to stop. Callers thus see loaded data or the error panel.
     */
    fun open(id: Long): WineCellarInfo {
        val start = Intent(app(), WineCellarInfo::class.java)
            .putExtra(WineCellarInfo.extra_cellarid, id).putExtra(WineCellarInfo.extra_title, "Region")
        val act = Robolectric.buildActivity(WineCellarInfo::class.java, start).setup().get()
        waitUntil { !act.findViewById<SwipeRefreshLayout>(R.id.srl_refresh).isRefreshing }
        return act
    }

    /** An installed app that handles action for scheme (a maps app, a dialer). */
    fun installHandler(action: String, scheme: String) {
        val pm = shadowOf(app().packageManager)
        // The component is named after the scheme, so each scheme gets its own activity;
        // addActivityIfNotPresent keeps repeated calls from adding it twice.
        val cn = ComponentName("device.apps", "device.apps.$scheme")
        pm.addActivityIfNotPresent(cn)
        // Implicit intents only match filters that carry CATEGORY_DEFAULT, so the filter needs it
        // besides the action and scheme.
        pm.addIntentFilterForActivity(cn, IntentFilter(action).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme(scheme) })
    }

    fun text(act: WineCellarInfo, id: Int) = act.findViewById<TextView>(id).text.toString()

    /** Taps a screen button and returns the dialog fragment it shows. */
    fun dialogOf(act: WineCellarInfo, button: Int, tag: String): DialogFragment {
        act.findViewById<View>(button).performClick()
        // Lets the fragment transaction commit, so the fragment can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle()
        return act.supportFragmentManager.findFragmentByTag(tag) as DialogFragment
    }

    fun contactButtons(act: WineCellarInfo, button: Int): List<Button> {
        // Both contact buttons show a dialog tagged "ContactDialogFrag", which holds one Button
        // per contact in ll_items.
        val items = dialogOf(act, button, "ContactDialogFrag").dialog!!.findViewById<LinearLayout>(R.id.ll_items)
        return (0 until items.childCount).map { items.getChildAt(it) as Button }
    }
}

@RunWith(RobolectricTestRunner::class)
class WineCellarInfoTest {

    @Before fun setUp() = hostReady()

    /**
     * Taps v and returns the data URI of the ACTION_VIEW intent it started. If nothing was
     * started, nextStartedActivity is null and the test fails.
     */
    private fun opens(act: WineCellarInfo, v: View): String {
        v.performClick()
        val i = shadowOf(act).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, i.action)
        return i.dataString!!
    }

    @Test fun cellarShowsItsDetailsAndOpensItsLinks() {
        // The geo handler gives the maps button's ACTION_VIEW intent an activity to resolve to.
        CellarScreen.installHandler(Intent.ACTION_VIEW, "geo")
        val act = CellarScreen.open(13)
        assertEquals("Old Holm Oak Estate", CellarScreen.text(act, R.id.tv_name))
        assertEquals("Herdade da Azinheira Velha, 7200-999 Reguengos de Monsaraz", CellarScreen.text(act, R.id.tv_address))
        assertEquals("Large estate among cork and holm oaks, known for clay-pot wines.", CellarScreen.text(act, R.id.tv_descr))
        assertEquals(act.getString(R.string.poidetails_class_count, 10), CellarScreen.text(act, R.id.tv_uccount))
        // Worked numbers: 10 ratings totalling 41 give 41.0 / 10 = 4.1, formatted by the string
        // resource.
        assertEquals(act.getString(R.string.poidetails_class_avg, 41.0 / 10), CellarScreen.text(act, R.id.tv_ucavg))

        val buttons = listOf(R.id.ib_wsite, R.id.ib_face, R.id.ib_insta).map { act.findViewById<View>(it) }
        assertTrue(buttons.all { it.visibility == View.VISIBLE })
        assertEquals(listOf("http://azinheiravelha.example", "http://facebook.com/azinheiravelha", "https://instagram.com/azinheiravelha"),
            buttons.map { opens(act, it) })

        val links = act.findViewById<LinearLayout>(R.id.ll_links)
        val extra = (0 until links.childCount).map { links.getChildAt(it) as Button }
        assertEquals(listOf("Clay-pot wine", "Online shop"), extra.map { it.text.toString() })
        assertEquals(listOf("https://azinheiravelha.example/talha", "http://azinheiravelha.example/loja"), extra.map { opens(act, it) })

        // The coordinates appear with nine decimals in the geo query.
        assertEquals("geo:0,0?q=38.425800000,-7.533900000", opens(act, act.findViewById(R.id.bt_maps)))

        act.findViewById<View>(R.id.ib_pic).performClick()
        val slider = shadowOf(act).nextStartedActivity
        assertEquals(PhotosSliderActivity::class.java.name, slider.component!!.className)
        // Both sides are serialized by JSONArray, so spacing in the extra does not affect the
        // match.
        assertEquals(JSONArray(listOf("/media/wc/13/a.png", "/media/wc/13/b.png", "/media/wc/13/c.png")).toString(),
            JSONArray(slider.getStringExtra("extra_photossurl")).toString())
    }

    @Test fun whatTheCellarLacksIsNotOffered() {
        val act = CellarScreen.open(12)
        assertEquals("Tua Terraces Winery", CellarScreen.text(act, R.id.tv_name))
        // Cellar 12 shows the default null text in place of a rating count.
        assertEquals(app().getString(R.string.default_nullvalue), CellarScreen.text(act, R.id.tv_uccount))
        for (id in listOf(R.id.ib_wsite, R.id.ib_face, R.id.ib_insta)) assertEquals(View.GONE, act.findViewById<View>(id).visibility)
        assertEquals(0, act.findViewById<LinearLayout>(R.id.ll_links).childCount)
        // With no phone numbers, the call dialog offers a single button with the not-found text.
        assertEquals(listOf(act.getString(R.string.poidetails_contactsnotfound)),
            CellarScreen.contactButtons(act, R.id.bt_call).map { it.text.toString() })
    }

    @Test fun unknownCellarShowsErrorPanelAndRetryLoadsAgain() {
        // The server holds no cellar 999, so the first load ends with the error panel.
        val act = CellarScreen.open(999)
        val panel = act.findViewById<View>(R.id.ll_error)
        assertEquals(View.VISIBLE, panel.visibility)
        act.findViewById<View>(R.id.bt_retry).performClick()
        // Retry hides the panel and starts the spinner at once. The second load fails again and
        // brings the panel back.
        assertEquals(View.GONE, panel.visibility)
        assertTrue(act.findViewById<SwipeRefreshLayout>(R.id.srl_refresh).isRefreshing)
        waitUntil { panel.visibility == View.VISIBLE }
    }
}
