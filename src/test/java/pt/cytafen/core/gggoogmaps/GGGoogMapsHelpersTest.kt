/*
 * Robolectric tests for the maps helpers: bounding boxes of GeoJSON geometries,
 * degree-minute-second text, marker icon sizing and caching, and the location-permission
 * activity's callback. The builders box, line and poly turn plain coordinate pairs into map types,
 * so each expected LatLngBounds reads as south, west, north, east. PermTestActivity counts calls
 * to its finish hook, which the last test reads after setup and after each simulated permission
 * result.
 */
package pt.cytafen.core.gggoogmaps

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.content.pm.PackageManager
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.maps.android.data.geojson.GeoJsonLineString
import com.google.maps.android.data.geojson.GeoJsonMultiLineString
import com.google.maps.android.data.geojson.GeoJsonMultiPolygon
import com.google.maps.android.data.geojson.GeoJsonPoint
import com.google.maps.android.data.geojson.GeoJsonPolygon
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Counts each call of the finish hook rather than setting a flag, so the test can tell one report
 * from two.
 */
class PermTestActivity : GGGoogReqPermActivity() {
    var finished = 0
    override fun onFinishRequPermissions() { finished++ }
}

@RunWith(RobolectricTestRunner::class)
class GGGoogMapsHelpersTest {

    private fun box(s: Double, w: Double, n: Double, e: Double) = LatLngBounds(LatLng(s, w), LatLng(n, e))
    private fun line(vararg p: Pair<Double, Double>) = GeoJsonLineString(p.map { LatLng(it.first, it.second) })
    private fun poly(vararg rings: GeoJsonLineString) = GeoJsonPolygon(rings.map { it.coordinates })

    /**
     * Worked case: a spans latitudes -3 to 1 and longitudes 2 to 5, and b spans 6 to 10 and -4 to
     * 0. Any geometry holding both must give south -3, west -4, north 10 and east 5. A line with
     * no points gives null, and so does a point.
     */
    @Test fun geometryBoundsPerType() {
        val a = line(1.0 to 2.0, -3.0 to 5.0)
        val b = line(10.0 to -4.0, 6.0 to 0.0)
        assertEquals(box(-3.0, 2.0, 1.0, 5.0), GGGoogMapUtils.calcGeometryBounds(a))
        assertNull(GGGoogMapUtils.calcGeometryBounds(line()))
        // Every ring of a polygon counts, the second one too.
        assertEquals(box(-3.0, -4.0, 10.0, 5.0), GGGoogMapUtils.calcGeometryBounds(poly(a, b)))
        // Empty members are skipped.
        assertEquals(box(-3.0, -4.0, 10.0, 5.0), GGGoogMapUtils.calcGeometryBounds(GeoJsonMultiLineString(listOf(line(), a, b))))
        assertEquals(box(-3.0, -4.0, 10.0, 5.0), GGGoogMapUtils.calcGeometryBounds(GeoJsonMultiPolygon(listOf(poly(line()), poly(a), poly(b)))))
        assertNull(GGGoogMapUtils.calcGeometryBounds(GeoJsonPoint(LatLng(1.0, 2.0))))
    }

    @Test fun degreesTextPerHemisphere() {
        // 38.5 becomes N 38º plus 0.5×60 = 30 minutes, and -9.25 becomes W 9º 15' because the sign
        // picks the hemisphere and 0.25×60 = 15. The two halves are joined by two spaces.
        assertEquals("N 38º 30' 0\"  W 9º 15' 0\"", GGGoogMapUtils.format_corrds_in_degrees(38.5, -9.25))
        assertEquals("S 33º 45' 0\"  E 151º 30' 0\"", GGGoogMapUtils.format_corrds_in_degrees(-33.75, 151.5))
    }

    @Config(qualifiers = "xxhdpi")
    @Test fun markerIconSizedByDensityAndBuiltOnce() {
        val marker = object : GGMarker(RuntimeEnvironment.getApplication(), 7, 41.0, -7.5) {}
        val icon = marker.bitmapIcon
        // At xxhdpi the icon comes out 48 pixels square. A second read of bitmapIcon returns the
        // very same Bitmap, so it is built once and kept.
        assertEquals(48, icon.width)
        assertEquals(48, icon.height)
        assertSame(icon, marker.bitmapIcon)
    }

    @Test fun permissionActivityCallsBackWhetherGrantedOrRefused() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION)
        var act = Robolectric.buildActivity(PermTestActivity::class.java).setup().get()
        // With the permission already granted, setup reports completion once without asking the
        // system.
        assertEquals(1, act.finished)
        assertNull(shadowOf(act).lastRequestedPermission)

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(ACCESS_FINE_LOCATION)
        act = Robolectric.buildActivity(PermTestActivity::class.java).setup().get()
        val asked = shadowOf(act).lastRequestedPermission
        assertEquals(listOf(ACCESS_FINE_LOCATION), asked.requestedPermissions.toList())
        assertEquals(0, act.finished)
        // A result carrying another request code is ignored. The matching code reports completion
        // whether the answer is granted or denied, so the count goes 0, 0, 1, 2.
        act.onRequestPermissionsResult(asked.requestCode + 1, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(0, act.finished)
        act.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(1, act.finished)
        act.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(2, act.finished)
    }
}
