/*
 * Drives the explore screen under Robolectric against the backend that hostReady starts before
 * each test. It checks the spots slideshow, the regions list, the winelover grid, pull-to-refresh
 * and search. Two of the three tests first run a sync through geoTask, so the activity reads
 * filled local data. The pull test skips that sync and expects empty adapters until the pull. Taps
 * are checked through the intent the activity starts, read from its shadow, and each test ends the
 * activity with pause, stop and destroy.
 */
package pt.cytafen.winetravel

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.GridView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pt.cytafen.winetravel.acts.ExploreActivity
import pt.cytafen.winetravel.acts.WineCellarInfo
import pt.cytafen.winetravel.acts.WineCellarsList
import pt.cytafen.winetravel.acts.WineloverPOSTs
import pt.cytafen.winetravel.server.GeoAsyncTask

@RunWith(RobolectricTestRunner::class)
class ExploreTest {

    @Before fun setUp() = hostReady()

    /**
     * Advances the main looper's clock by 100 ms and runs what falls due, so posted layout passes
     * and adapter updates take effect before views are read.
     */
    private fun layout() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /**
     * Lets callers name the view type at the call site instead of casting the result.
     */
    private fun <T : View> ExploreActivity.v(id: Int): T = findViewById(id)

    /**
     * Child order need not follow page order, so children are sorted by left edge to read pages
     * left to right. Only pages within offscreenPageLimit of the current one exist as children.
     */
    private fun pageNames(vp: ViewPager): List<String> = (0 until vp.childCount).map { vp.getChildAt(it) }
        .sortedBy { it.left }.map { it.findViewById<TextView>(R.id.tv_name).text.toString() }

    @Test fun exploreShowsSyncedSpotsRegionsAndLovers() {
        geoTask(GeoAsyncTask.actionsync)
        // java.util.Timer threads are named "Timer-" plus a number, so the set difference taken
        // before and after setup isolates the timer the activity created.
        fun timers() = Thread.getAllStackTraces().keys.filter { it.name.startsWith("Timer-") }.toSet()
        val others = timers()
        val ctl = Robolectric.buildActivity(ExploreActivity::class.java).setup()
        val act = ctl.get()
        val ticker = timers() - others
        layout()
        val vp = act.v<ViewPager>(R.id.vp_spots)
        // The five spots come from the sync run at the start of this test.
        assertEquals(5, vp.adapter!!.count)
        // The default limit keeps only the neighbours of the current page as children; raising it
        // to 4 makes all five pages children, which pageNames needs.
        vp.offscreenPageLimit = 4
        layout()
        assertEquals(listOf("Quinta do Vale Escondido", "Tua Terraces Winery", "Old Holm Oak Estate",
            "Green River Farm", "Régua Riverside Cellars"), pageNames(vp))
        // The slideshow's java.util.Timer ticks every 5 s of real time: one advance, then a wrap.
        waitUntil(8000) { vp.currentItem == 1 }
        // Jumping to the last page makes the next tick wrap to page 0, which the wait below
        // observes.
        vp.currentItem = 4
        waitUntil(8000) { vp.currentItem == 0 }
        (0 until vp.childCount).map { vp.getChildAt(it) }.single { it.findViewById<TextView>(R.id.tv_name).text.toString() == "Old Holm Oak Estate" }
            .findViewById<View>(R.id.rl_content).performClick()
        // The spot was found by its shown name among the children, because the current page has
        // changed twice. Its tap starts the cellar screen with the cellar id and title as extras.
        val spot = shadowOf(act).nextStartedActivity
        assertEquals(13L, spot.getLongExtra("extra_cid", 0))
        assertEquals("Old Holm Oak Estate", spot.getStringExtra("extra_title"))

        val regions = act.v<RecyclerView>(R.id.rv_regions)
        // Child 1 is the second region row; the asserted extras show that it is region 1.
        regions.getChildAt(1).performClick()
        val list = shadowOf(act).nextStartedActivity
        assertEquals(WineCellarsList::class.java.name, list.component!!.className)
        assertEquals(1L, list.getLongExtra("extra_reg", 0))
        assertEquals("Douro Valley", list.getStringExtra("extra_title"))

        val grid = act.v<GridView>(R.id.gv_wlovers)
        // The click listener sits on the cell's rl_content child, not on the grid cell itself.
        grid.getChildAt(2).findViewById<View>(R.id.rl_content).performClick()
        val posts = shadowOf(act).nextStartedActivity
        assertEquals(WineloverPOSTs::class.java.name, posts.component!!.className)
        assertEquals(53L, posts.getLongExtra("extra_id", 0))
        assertEquals("Rita Sequeira", posts.getStringExtra("extra_title"))
        // Leaving the screen ends the slideshow's timer thread.
        ctl.pause().stop().destroy()
        // Exactly one Timer thread appeared during setup, so the liveness wait below watches that
        // thread and no other.
        assertEquals(1, ticker.size)
        // A timer thread ends on its own thread after being cancelled, hence the polling.
        waitUntil { ticker.none { it.isAlive } }
    }

    @Test fun pullToRefreshSyncsAndReloads() {
        // No sync runs in this test, so local data starts empty and every adapter starts at zero.
        val ctl = Robolectric.buildActivity(ExploreActivity::class.java).setup()
        val act = ctl.get()
        layout()
        assertEquals(0, act.v<ViewPager>(R.id.vp_spots).adapter!!.count)
        val srl = act.v<SwipeRefreshLayout>(R.id.srl_refresh)
        // All events share downTime t. Ten moves of 40 px drag from y=50 to y=450, far enough that
        // the release starts a refresh, as the assertion below checks.
        val t = SystemClock.uptimeMillis()
        var y = 50f
        srl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100f, y, 0))
        repeat(10) { y += 40f; srl.dispatchTouchEvent(MotionEvent.obtain(t, t + it * 10, MotionEvent.ACTION_MOVE, 100f, y, 0)) }
        srl.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100f, y, 0))
        assertTrue(srl.isRefreshing)
        // Robolectric draws no frames, so the spinner's settle animation, at whose end
        // SwipeRefreshLayout calls its listener, is run to its end by two drawn frames.
        (0 until srl.childCount).mapNotNull { srl.getChildAt(it).animation }.forEach { it.startTime = -60_000 }
        // The software canvas takes srl's laid-out size, so srl must already have a nonzero width
        // and height.
        val frame = Canvas(Bitmap.createBitmap(srl.width, srl.height, Bitmap.Config.ARGB_8888))
        repeat(2) { srl.draw(frame) }
        // The listener's sync answers off the main thread. Once the regions show three rows, the
        // spots and winelovers adapters are checked as already reloaded.
        waitUntil { act.v<RecyclerView>(R.id.rv_regions).adapter!!.itemCount == 3 }
        assertEquals(5, act.v<ViewPager>(R.id.vp_spots).adapter!!.count)
        assertEquals(3, act.v<GridView>(R.id.gv_wlovers).adapter.count)
        assertFalse(srl.isRefreshing)
        ctl.pause().stop().destroy()
    }

    @Test fun searchShowsMatchingCellarsAndOpensOne() {
        geoTask(GeoAsyncTask.actionsync)
        val ctl = Robolectric.buildActivity(ExploreActivity::class.java).setup()
        val act = ctl.get()
        // The options menu, built during setup, holds the SearchView as the search item's action
        // view.
        val menu = shadowOf(act).optionsMenu
        val sv = menu.findItem(R.id.menu_search).actionView as SearchView
        val rv = act.v<RecyclerView>(R.id.rv_searchresults)
        // With submit false, setQuery only changes the text, so results come from the text-change
        // callback alone.
        sv.setQuery("winery", false)
        layout()
        assertEquals(View.VISIBLE, rv.visibility)
        // The query "winery" matches names written with "Winery", so matching here ignores case.
        assertEquals(listOf("Monte Sereno Cooperative Winery", "Tua Terraces Winery"),
            (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(R.id.tv_result).text.toString() })
        // The second result is cellar 12, which the info screen receives as extra_cid.
        rv.getChildAt(1).performClick()
        val info = shadowOf(act).nextStartedActivity
        assertEquals(WineCellarInfo::class.java.name, info.component!!.className)
        assertEquals(12L, info.getLongExtra("extra_cid", 0))

        sv.setQuery("", false)
        assertEquals(View.GONE, rv.visibility)
        ctl.pause().stop().destroy()
    }
}
