/*
 * Tests the start screen's routing and the sync that fills the local database. StartActivity opens
 * the explore screen and finishes, even when the backend is down. With an unknown saved language
 * it first asks the language picker, whose result restarts it. The sync test reads the database
 * through GeoLocalDB cursors. It checks that a sync in another language replaces the data, and
 * that a failed sync leaves the data and the last sync date as they were.
 */
package pt.cytafen.winetravel

import android.app.Activity
import android.database.Cursor
import android.os.Looper
import android.widget.Button
import android.widget.LinearLayout
import java.time.Duration
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pt.cytafen.core.ggutils.server.GGAsyncTaskResult
import pt.cytafen.core.ggutils.sqlite.GGSQLiteDB
import pt.cytafen.winetravel.acts.ExploreActivity
import pt.cytafen.winetravel.acts.SelectLangActivity
import pt.cytafen.winetravel.acts.StartActivity
import pt.cytafen.winetravel.dto.MyUtils
import pt.cytafen.winetravel.server.GeoAsyncTask
import pt.cytafen.winetravel.sqlite.GeoLocalDB

/**
 * Reads each remaining row as its chosen columns joined with "|", for example "1|Douro Valley" for
 * columns 0 and 1. The sequence stops when moveToNext returns false, and use closes the cursor
 * even if reading throws.
 */
private fun Cursor.rows(vararg cols: Int): List<String> =
    use { generateSequence { if (it.moveToNext()) cols.joinToString("|") { c -> it.getString(c) } else null }.toList() }

@RunWith(RobolectricTestRunner::class)
class StartAndSyncTest {

    @Before fun setUp() = hostReady()

    private fun start(intent: android.content.Intent? = null): StartActivity {
        val act = Robolectric.buildActivity(StartActivity::class.java, intent).setup().get()
        // Advances the main looper clock 500 ms, so work posted with a delay during startup can
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        return act
    }

    @Test fun startSyncsThenOpensExplore() {
        val act = start()
        waitUntil { shadowOf(act).peekNextStartedActivity() != null }
        assertEquals(ExploreActivity::class.java.name, shadowOf(act).nextStartedActivity.component!!.className)
        assertTrue(act.isFinishing)
        // The sync the start screen ran stored three regions.
        assertEquals(3, GeoLocalDB(app(), GGSQLiteDB.MODE_READABLE).getRegions().count)
    }

    @Test fun otherErrorsStillOpenExplore() {
        // With the backend stopped the sync fails, yet the start screen still moves on to explore.
        Backend.stop()
        val act = start()
        waitUntil { shadowOf(act).peekNextStartedActivity() != null }
        assertEquals(ExploreActivity::class.java.name, shadowOf(act).nextStartedActivity.component!!.className)
        assertTrue(act.isFinishing)
    }

    @Test fun unknownLanguageAsksForOneThenStartsAgain() {
        // The backend rejects this code, as the failed sync in
        // syncReplacesDataAndAFailedOneKeepsIt shows.
        MyUtils.updateLanguage(app(), "xx")
        val act = start()
        waitUntil { shadowOf(act).peekNextStartedActivityForResult() != null }
        val asked = shadowOf(act).nextStartedActivityForResult
        assertEquals(SelectLangActivity::class.java.name, asked.intent.component!!.className)
        // The start screen stays open to receive the picker's result.
        assertFalse(act.isFinishing)
        // Clears the recorded starts, so the next read shows only the restart.
        shadowOf(act).clearNextStartedActivities()

        val sel = Robolectric.buildActivity(SelectLangActivity::class.java, asked.intent).setup().get()
        val langs = sel.findViewById<LinearLayout>(R.id.ll_langs)
        waitUntil { langs.childCount == 2 }
        (langs.getChildAt(0) as Button).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(sel).resultCode)

        // Delivers the picker's result to the start screen as onActivityResult would.
        shadowOf(act).receiveResult(asked.intent, shadowOf(sel).resultCode, shadowOf(sel).resultIntent)
        val again = shadowOf(act).nextStartedActivity
        assertEquals(StartActivity::class.java.name, again.component!!.className)
        assertTrue(act.isFinishing)

        val act2 = start(again)
        waitUntil { shadowOf(act2).peekNextStartedActivity() != null }
        assertEquals(ExploreActivity::class.java.name, shadowOf(act2).nextStartedActivity.component!!.className)
    }

    @Test fun syncReplacesDataAndAFailedOneKeepsIt() {
        // Reads cellar 13 as the server holds it now, so the stored ucc and uct can be matched
        // even after ratings made earlier in the run.
        val c13 = geoTask(GeoAsyncTask.actionpost, "appdata/13/wcellar/?format=json&l=en", "").data as JSONObject
        // -1 means no sync has run yet in this test's app data.
        assertEquals(-1L, MyUtils.getLastSyncDate(app()))
        assertEquals(GGAsyncTaskResult.RESPONSE_STATUS.SUCCESS, geoTask(GeoAsyncTask.actionsync).status)
        assertTrue(MyUtils.getLastSyncDate(app()) > 0)
        var ldb = GeoLocalDB(app(), GGSQLiteDB.MODE_READABLE)
        // Rows come ordered by name, not by id: 2, 1, 3.
        assertEquals(listOf("2|Alentejo Plains|#C8962E", "1|Douro Valley|#E08A9C", "3|Green Wine Coast|#8CC46A"),
            ldb.getRegions().rows(0, 1, 2))
        assertEquals(listOf("14|Monte Sereno Cooperative Winery|-1", "13|Old Holm Oak Estate|3"),
            ldb.getWineCellarsForRegion(2).rows(0, 1, 8))
        assertEquals(listOf("${c13.getInt("ucc")}|${c13.getInt("uct")}"), ldb.getWineCellar(13).rows(5, 6))
        assertEquals(listOf("11", "12", "13", "15", "17"), ldb.getSpots().rows(0))
        assertEquals(listOf("51|Ana Ribeiro", "52|Miguel Tavares", "53|Rita Sequeira"), ldb.getWinelovers().rows(0, 1))
        ldb.close()

        // A sync in Portuguese replaces the English names. Still ordered by name, the regions now
        // come in a different order than in English.
        MyUtils.updateLanguage(app(), "pt")
        assertEquals(GGAsyncTaskResult.RESPONSE_STATUS.SUCCESS, geoTask(GeoAsyncTask.actionsync).status)
        val ptRegions = listOf("Costa dos Vinhos Verdes", "Planície Alentejana", "Vale do Douro")
        ldb = GeoLocalDB(app(), GGSQLiteDB.MODE_READABLE)
        assertEquals(ptRegions, ldb.getRegions().rows(1))
        assertEquals(5, ldb.getSpots().count)
        ldb.close()
        val ptDate = MyUtils.getLastSyncDate(app())

        MyUtils.updateLanguage(app(), "xx")
        val failed = geoTask(GeoAsyncTask.actionsync)
        assertEquals(GGAsyncTaskResult.RESPONSE_STATUS.ERROR, failed.status)
        assertEquals(3, failed.errorCode)
        // The failed sync left every table and the last sync date as the Portuguese sync had left
        // them.
        ldb = GeoLocalDB(app(), GGSQLiteDB.MODE_READABLE)
        assertEquals(ptRegions, ldb.getRegions().rows(1))
        assertEquals(3, ldb.getWineCellarsForRegion(1).count)
        assertEquals(5, ldb.getSpots().count)
        assertEquals(3, ldb.getWinelovers().count)
        assertEquals(ptDate, MyUtils.getLastSyncDate(app()))
    }
}
