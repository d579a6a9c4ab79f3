/*
 * Exercises the wine-cellar map screen against the stub map. setUp writes two regions and three
 * cellars straight into the local database, and each test then opens the activity and drives
 * markers, the popup card, the region legend, zoom to extent, the layers menu or my-location
 * handling. Markers are read back from the map's marker list. Each marker appears as a button
 * titled with its name inside the map fragment's view, so clicking that button stands for a marker
 * tap. After each action, animate() idles the main looper for 400 ms so posted work finishes
 * before the asserts run.
 */
package pt.cytafen.winetravel

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.content.ContentValues
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pt.cytafen.core.gggoogmaps.GGGoogMapFragment
import pt.cytafen.core.ggutils.sqlite.GGSQLiteDB
import pt.cytafen.winetravel.acts.WineCellarInfo
import pt.cytafen.winetravel.acts.WineCellarsMapActivity
import pt.cytafen.winetravel.dto.MyUtils
import pt.cytafen.winetravel.sqlite.GeoLocalDB
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WineCellarsMapTest {

    @Before fun setUp() {
        hostReady()
        val ldb = GeoLocalDB(app(), GGSQLiteDB.MODE_WRITABLE)
        // Puts each value into ContentValues by type. Long and Double keep their type, null
        // becomes SQL NULL, and anything else, such as an Int, is stored as its string form.
        fun put(table: String, vararg kv: Pair<String, Any?>) = ldb.db.insert(table, null, ContentValues().apply {
            kv.forEach { (k, v) -> when (v) { is Long -> put(k, v); is Double -> put(k, v); null -> putNull(k); else -> put(k, v.toString()) } }
        })
        put(GeoLocalDB.table_regions, "r_id" to 1L, "r_name" to "Douro", "r_color" to "#7B1E3A")
        put(GeoLocalDB.table_regions, "r_id" to 2L, "r_name" to "Alentejo", "r_color" to "#C8962E")
        fun cellar(id: Long, name: String, lat: Double, lon: Double, reg: Long, ucc: Long?, uct: Long?, addr: String) =
            put(GeoLocalDB.table_winecellars, "wc_id" to id, "wc_name" to name, "wc_lat" to lat, "wc_lon" to lon,
                "wc_reg" to reg, "wc_ucc" to ucc, "wc_uct" to uct, "wc_addr" to addr)
        // Quinta A has 4 reviews totalling 17, so the popup below expects an average of 4.25.
        cellar(11, "Quinta A", 41.0, -7.5, 1, 4, 17, "Rua A")
        // Adega B has no review count or total, which the popup must show as the null placeholder.
        cellar(12, "Adega B", 41.5, -7.0, 1, null, null, "Rua B")
        cellar(13, "Herdade C", 38.0, -8.0, 2, 10, 41, "Rua C")
        // Closes this handle before any activity opens the database.
        ldb.close()
    }

    /**
     * Returns the controller rather than the activity, so tests can pause, resume or reopen the
     * screen.
     */
    private fun open() = Robolectric.buildActivity(WineCellarsMapActivity::class.java).setup()

    private fun mapFrag(act: WineCellarsMapActivity) = act.supportFragmentManager.findFragmentById(R.id.gg_mapfrag) as GGGoogMapFragment

    /**
     * Reads the map only if the fragment's ready callback runs before this returns; otherwise map
     * stays null and the !! fails the test.
     */
    private fun gmap(act: WineCellarsMapActivity): GoogleMap {
        var map: GoogleMap? = null
        mapFrag(act).onMapReadyCallback { map = it }
        return map!!
    }

    private fun mapView(act: WineCellarsMapActivity): View =
        mapFrag(act).childFragmentManager.findFragmentById(R.id.gmap)!!.requireView()

    /**
     * Walks the view tree depth first and collects every Button in child order.
     */
    private fun buttons(v: View): List<Button> = when (v) {
        is Button -> listOf(v)
        is ViewGroup -> (0 until v.childCount).flatMap { buttons(v.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * single() fails when no button, or more than one, has the text, so two markers with the same
     * title would break the lookup.
     */
    private fun button(root: View, text: String) = buttons(root).single { it.text.toString() == text }

    /**
     * Uses a set, so marker order does not affect the comparison.
     */
    private fun titles(act: WineCellarsMapActivity) = gmap(act).markers.map { it.title }.toSet()

    private fun animate() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))

    @Test fun markersPopupAndMapTap() {
        val act = open().get()
        animate()
        assertEquals(setOf("Quinta A", "Adega B", "Herdade C"), titles(act))
        // The three cellars span latitudes 38.0 to 41.5 and longitudes -8.0 to -7.0, so the first
        // camera fit covers exactly that box.
        assertEquals(LatLngBounds(LatLng(38.0, -8.0), LatLng(41.5, -7.0)), gmap(act).lastBounds)

        val popup = act.findViewById<View>(R.id.cv_popup)
        button(mapView(act), "Quinta A").performClick()
        animate()
        assertEquals(View.VISIBLE, popup.visibility)
        assertEquals("Quinta A", popup.findViewById<TextView>(R.id.tv_name).text.toString())
        assertEquals("Rua A", popup.findViewById<TextView>(R.id.tv_subtext).text.toString())
        assertEquals(act.getString(R.string.poidetails_class_count, 4), popup.findViewById<TextView>(R.id.tv_uccount).text.toString())
        assertEquals(act.getString(R.string.poidetails_class_avg, 4.25f), popup.findViewById<TextView>(R.id.tv_ucavg).text.toString())

        popup.findViewById<View>(R.id.ll_content).performClick()
        val info = shadowOf(act).nextStartedActivity
        assertEquals(WineCellarInfo::class.java.name, info.component!!.className)
        assertEquals(11L, info.getLongExtra(WineCellarInfo.extra_cellarid, -1))

        // The same popup view is refilled for the other marker, and Adega B's empty count shows
        // the placeholder.
        button(mapView(act), "Adega B").performClick()
        animate()
        assertEquals("Rua B", popup.findViewById<TextView>(R.id.tv_subtext).text.toString())
        assertEquals(act.getString(R.string.default_nullvalue), popup.findViewById<TextView>(R.id.tv_uccount).text.toString())

        // A map tap hides the popup as INVISIBLE, not GONE; a later map tap also closes the
        // legend.
        mapView(act).performClick(); animate()
        assertEquals(View.INVISIBLE, popup.visibility)
        val legend = act.findViewById<View>(R.id.ll_legend)
        act.findViewById<View>(R.id.ib_showleg).performClick(); animate()
        assertEquals(View.VISIBLE, legend.visibility)
        mapView(act).performClick(); animate()
        assertEquals(View.INVISIBLE, legend.visibility)
    }

    @Test fun legendHidesRegionsAcrossVisitsAndZoomFollows() {
        var act = open().get()
        animate()
        button(act.findViewById(R.id.ll_legitens), "Alentejo").performClick()
        assertEquals(setOf("Quinta A", "Adega B"), titles(act))
        // Hidden regions are stored as a comma-wrapped list of ids, here only region 2, and that
        // list is what the next visit restores.
        assertEquals(",2,", MyUtils.getMapNotVisLyrs(app()))
        act.findViewById<View>(R.id.fab_zoomtomax).performClick()
        // Only Quinta A and Adega B remain, so zoom to extent fits latitudes 41.0 to 41.5 and
        // longitudes -7.5 to -7.0.
        assertEquals(LatLngBounds(LatLng(41.0, -7.5), LatLng(41.5, -7.0)), gmap(act).lastBounds)

        // With every region hidden there are no bounds, and zoom to extent keeps the camera.
        button(act.findViewById(R.id.ll_legitens), "Douro").performClick()
        assertEquals(emptySet<String>(), titles(act))
        act.findViewById<View>(R.id.fab_zoomtomax).performClick()
        assertEquals(LatLngBounds(LatLng(41.0, -7.5), LatLng(41.5, -7.0)), gmap(act).lastBounds)

        // The new activity reads both regions as hidden from the stored list. Tapping Alentejo
        // shows that region again and leaves only region 1 stored.
        act = open().get()
        assertEquals(emptySet<String>(), titles(act))
        button(act.findViewById(R.id.ll_legitens), "Alentejo").performClick()
        assertEquals(setOf("Herdade C"), titles(act))
        assertEquals(",1,", MyUtils.getMapNotVisLyrs(app()))
    }

    @Test fun layersMenuSetsMapType() {
        val act = open().get()
        for ((item, type) in listOf(R.id.map_gsat to GoogleMap.MAP_TYPE_HYBRID, R.id.map_gnone to GoogleMap.MAP_TYPE_NONE,
                R.id.map_gnor to GoogleMap.MAP_TYPE_NORMAL)) {
            act.findViewById<View>(R.id.fab_layers).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            // The popup's content is either the list itself or a container whose first child is
            // the list, and both layouts are handled.
            val list = shadowOf(app()).latestPopupWindow.contentView.let { v -> if (v is ListView) v else (v as ViewGroup).getChildAt(0) as ListView }
            // single() fails unless exactly one menu entry carries the wanted item id.
            val pos = (0 until list.adapter.count).single { (list.adapter.getItem(it) as MenuItem).itemId == item }
            list.performItemClick(list.adapter.getView(pos, null, list), pos, 0)
            assertEquals(type, gmap(act).mapType)
        }
    }

    @Test fun myLocationWhenPermittedElseAskedOnce() {
        shadowOf(app()).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
        var ctl = open()
        assertTrue(gmap(ctl.get()).isMyLocationEnabled)
        assertNull(shadowOf(ctl.get()).lastRequestedPermission)
        // A moving device: each newer fix is followed, also when it is less accurate than the first.
        val seen = mutableListOf<Double>()
        mapFrag(ctl.get()).setOnMyLocationChangedListenner { seen += it.latitude }
        val lm = shadowOf(app().getSystemService(LocationManager::class.java))
        // Three fixes two seconds apart, at latitudes 41.00, 41.01 and 41.02, with the last one
        // less accurate. Idling first advances the clock, so each fix is newer than the one
        // before.
        for ((i, accuracy) in listOf(5f, 5f, 20f).withIndex()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            lm.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
                latitude = 41.0 + i * 0.01; longitude = -7.5; this.accuracy = accuracy; time = 1_000_000L + i * 2000
                elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos() })
        }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(41.0, 41.01, 41.02), seen)
        // Pausing turns my-location off, and resuming turns it back on.
        ctl.pause()
        assertFalse(gmap(ctl.get()).isMyLocationEnabled)
        ctl.resume()
        assertTrue(gmap(ctl.get()).isMyLocationEnabled)

        shadowOf(app()).denyPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
        ctl = open()
        val asked = shadowOf(ctl.get()).lastRequestedPermission
        assertEquals(setOf(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION), asked.requestedPermissions.toSet())
        assertFalse(gmap(ctl.get()).isMyLocationEnabled)
        // Answers the request with a denial for each permission asked.
        ctl.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        ctl.pause().resume()
        // The same request object after pause and resume shows that no second prompt followed the
        // denial.
        assertSame(asked, shadowOf(ctl.get()).lastRequestedPermission)
    }
}
