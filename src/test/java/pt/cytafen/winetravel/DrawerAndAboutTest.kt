/*
 * Robolectric tests for navigation from ExploreActivity's drawer and for the about and licence
 * screens. tap sends a down and an up event so the drawer buttons see a full touch. Each started
 * activity is read from the shadow's queue and, where the chain continues, built from that intent.
 * The about test follows the licences list to a detail screen and its homepage link, comparing
 * each with the opensource_credits.json asset.
 */
package pt.cytafen.winetravel

import android.app.Activity
import android.content.Intent
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.ListView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import pt.cytafen.core.ggutils.GGOSLicenseDetailActivity
import pt.cytafen.core.ggutils.GGOSLicensesActivity
import pt.cytafen.winetravel.acts.AboutActivity
import pt.cytafen.winetravel.acts.ExploreActivity
import pt.cytafen.winetravel.acts.SelectLangActivity
import pt.cytafen.winetravel.acts.StartActivity
import pt.cytafen.winetravel.acts.WineCellarsMapActivity

@RunWith(RobolectricTestRunner::class)
class DrawerAndAboutTest {

    @Before fun setUp() = hostReady()

    private fun tap(v: View) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1f, 1f, 0))
    }

    /**
     * Builds a fresh activity for each tap, since map and explore finish the one that started
     * them.
     */
    private fun explore() = Robolectric.buildActivity(ExploreActivity::class.java).setup().get()

    @Test fun drawerButtonsStartTheirScreens() {
        var act = explore()
        tap(act.findViewById(R.id.menubtn_map))
        assertEquals(WineCellarsMapActivity::class.java.name, shadowOf(act).nextStartedActivity.component!!.className)
        assertTrue(act.isFinishing)

        act = explore()
        tap(act.findViewById(R.id.menubtn_explore))
        assertEquals(ExploreActivity::class.java.name, shadowOf(act).nextStartedActivity.component!!.className)
        assertTrue(act.isFinishing)

        act = explore()
        tap(act.findViewById(R.id.menubtn_about))
        assertEquals(AboutActivity::class.java.name, shadowOf(act).nextStartedActivity.component!!.className)
        // Unlike map and explore, about opens on top and leaves the drawer's screen running.
        assertFalse(act.isFinishing)
    }

    @Test fun languageChangeRestartsWithSync() {
        val act = explore()
        tap(act.findViewById(R.id.menubtn_sellang))
        // The language screen is started for a result, so its outcome decides what happens next.
        val asked = shadowOf(act).nextStartedActivityForResult
        assertEquals(SelectLangActivity::class.java.name, asked.intent.component!!.className)

        shadowOf(act).receiveResult(asked.intent, Activity.RESULT_CANCELED, null)
        // A cancelled choice changes nothing.
        assertFalse(act.isFinishing)

        shadowOf(act).receiveResult(asked.intent, Activity.RESULT_OK, null)
        val restart = shadowOf(act).nextStartedActivity
        assertEquals(StartActivity::class.java.name, restart.component!!.className)
        // An accepted choice restarts from StartActivity with extra_forcesync set and finishes
        // this screen.
        assertTrue(restart.getBooleanExtra(StartActivity.extra_forcesync, false))
        assertTrue(act.isFinishing)
    }

    @Test fun aboutShowsVersionAndLicences() {
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        assertEquals(BuildConfig.VERSION_NAME, about.findViewById<TextView>(R.id.tv_version).text.toString())
        about.findViewById<View>(R.id.bt_licenses).performClick()
        val open = shadowOf(about).nextStartedActivity
        assertEquals(GGOSLicensesActivity::class.java.name, open.component!!.className)

        val list = Robolectric.buildActivity(GGOSLicensesActivity::class.java, open).setup().get()
        val lv = list.findViewById<ListView>(R.id.lv_oslicenses)
        val credits = org.json.JSONArray(app().assets.open("opensource_credits.json").reader().readText())
        // The list has one row per entry in the asset's JSON array, and the first row's name is
        // that entry's n value.
        assertEquals(credits.length(), lv.adapter.count)
        val row = lv.adapter.getView(0, null, lv)
        assertEquals(credits.getJSONObject(0).getString("n"), row.findViewById<TextView>(R.id.tv_name).text.toString())

        // Tapping a row opens the detail screen, whose title is the entry's n value and whose web
        // view loads its a value.
        shadowOf(lv).performItemClick(0)
        val detailIntent = shadowOf(list).nextStartedActivity
        assertEquals(GGOSLicenseDetailActivity::class.java.name, detailIntent.component!!.className)
        val detail = Robolectric.buildActivity(GGOSLicenseDetailActivity::class.java, detailIntent).setup().get()
        assertEquals(credits.getJSONObject(0).getString("n"), detail.title.toString())
        assertEquals(credits.getJSONObject(0).getString("a"), shadowOf(detail.findViewById<android.webkit.WebView>(R.id.wv_text)).lastLoadedUrl)

        // The homepage menu item opens the entry's u value with ACTION_VIEW.
        detail.onOptionsItemSelected(RoboMenuItem(R.id.menu_homepage))
        val home = shadowOf(detail).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, home.action)
        assertEquals(credits.getJSONObject(0).getString("u"), home.dataString)
    }
}
