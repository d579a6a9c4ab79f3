/*
 * Robolectric tests for the static helpers in GGUtils, GGDateTimeUtils and GGScreenMsgs. They
 * cover string and value conversion, SQL quoting, hashing, coordinate text, device identifiers,
 * duration and date text, and toasts, all read through the test application from app().
 */
package pt.cytafen.core.ggutils

import android.Manifest
import android.content.Context
import android.provider.Settings
import android.telephony.TelephonyManager
import android.widget.Toast
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import pt.cytafen.winetravel.app
import java.util.GregorianCalendar

@RunWith(RobolectricTestRunner::class)
class GGUtilsTest {

    @Test fun stringsAndValues() {
        assertEquals(app().getString(R.string.wainting), GGUtils.getStringResourceByName(app(), "wainting"))
        // A name with no string resource comes back unchanged rather than failing.
        assertEquals("no_such_string", GGUtils.getStringResourceByName(app(), "no_such_string"))

        assertEquals("", GGUtils.getRepresentation(null as String?))
        assertEquals("", GGUtils.getRepresentation(""))
        assertEquals("a", GGUtils.getRepresentation("a"))
        assertEquals("", GGUtils.getRepresentation(null as Int?))
        assertEquals("5", GGUtils.getRepresentation(5))
        assertEquals("", GGUtils.getRepresentation(null as Float?))
        assertEquals("1.5", GGUtils.getRepresentation(1.5f))

        // -1 and 0 both map to false and 2 maps to true. Null passes through as null in both
        // directions.
        assertEquals(listOf(null, false, false, true), listOf(null, -1, 0, 2).map { GGUtils.int2bool(it) })
        assertEquals(listOf(null, 0, 1), listOf(null, false, true).map { GGUtils.bool2int(it) })

        // The single quote is doubled and the carriage return is dropped, so CRLF becomes a bare
        // newline. The result is then wrapped in quotes, while null yields the unquoted SQL word
        // null.
        assertEquals("'O''Neil\nRua'", GGUtils.getSQLStr("O'Neil\r\nRua"))
        assertEquals("null", GGUtils.getSQLStr(null))

        assertEquals("900150983cd24fb0d6963f7d28e17f72", GGUtils.MD5("abc"))
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", GGUtils.SHA1("abc"))

        // Seconds are rounded. For 38.7035, 0.7035×60 = 42.21 gives 42', then 0.21×60 = 12.6 gives
        // 13''. For -9.1, 0.1×60 = 6 gives 6' 0'', and the negative sign becomes W.
        assertEquals("38º 42' 13''N   9º 6' 0''W", GGUtils.formatLatLon(38.7035, -9.1))
        assertEquals("33º 51' 24''S   151º 12' 55''E", GGUtils.formatLatLon(-33.8568, 151.2153))
    }

    @Test fun deviceIds() {
        Settings.Secure.putString(app().contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3")
        assertEquals("a1b2c3", GGUtils.getAndroidID(app()))

        val tm = app().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        shadowOf(tm).setDeviceId("356938035643809")
        // Without READ_PHONE_STATE the IMEI lookup returns null.
        assertNull(GGUtils.getImei(app()))
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        assertEquals("356938035643809", GGUtils.getImei(app()))
    }

    @Test fun dateTimeTexts() {
        // 3725000 ms is 3725 s, printed as 1h 2m 5s. 90000000 ms is 25 h yet prints 1h, so whole
        // days are dropped. Zero units are left out, and anything under one second, or negative,
        // gives an empty string.
        assertEquals("1h 2m 5s ", GGDateTimeUtils.getFormatedTimeElapsed(3725000))
        assertEquals("1h ", GGDateTimeUtils.getFormatedTimeElapsed(90000000))
        assertEquals("1m ", GGDateTimeUtils.getFormatedTimeElapsed(60999))
        assertEquals("", GGDateTimeUtils.getFormatedTimeElapsed(999))
        assertEquals("", GGDateTimeUtils.getFormatedTimeElapsed(-5000))

        // Calendar months are zero-based, so 2 is March.
        val date = GregorianCalendar(2024, 2, 5, 14, 7).time
        assertEquals("2024-03-05 14:07", GGDateTimeUtils.getFormatedDateTime("yyyy-MM-dd HH:mm", date))
    }

    @Test fun toastsShowTheMessage() {
        GGScreenMsgs.ToastLongMsg(app(), "Saved")
        assertEquals("Saved", ShadowToast.getTextOfLatestToast())
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().duration)
        GGScreenMsgs.ToastShortMsg(app(), R.string.wainting)
        assertEquals(app().getString(R.string.wainting), ShadowToast.getTextOfLatestToast())
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().duration)
    }
}
