/*
 * Keeps app-wide settings in one private SharedPreferences file: the last sync time, the chosen
 * language code and a string of hidden map layers. It also draws a filled, shadowed circle bitmap
 * in a given colour. Each getter reads its key with a fallback default. Each updater writes
 * through an editor with apply(), which updates the in-memory values at once, so a read straight
 * after an update sees the new value.
 */
package pt.cytafen.winetravel.dto

import android.content.Context
import android.content.Context.MODE_PRIVATE
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.DisplayMetrics
import androidx.core.content.ContextCompat
import java.util.Date
import java.util.Locale
import pt.cytafen.winetravel.R

class MyUtils {
    companion object {
        private const val PREFS_APP = "prefs_app"
        private const val PREFS_APP_LANG = "lang_code"
        private const val PREFS_APP_LASTSYNCDATE = "info_lsd"
        private const val PREFS_APP_MAPINVLYRS = "map_lyrs"
        private const val PREFS_APP_ARINVLYRS = "map_arlyrs"

        /**
         * Returns -1 until updateLastSyncDate has run once; after that it returns the epoch
         * milliseconds stored there.
         */
        fun getLastSyncDate(ctx: Context) : Long {
            return ctx.getSharedPreferences(PREFS_APP, MODE_PRIVATE).getLong(PREFS_APP_LASTSYNCDATE, -1)
        }

        fun updateLastSyncDate(c: Context) {
            val prefeditor = c.getSharedPreferences(PREFS_APP, MODE_PRIVATE).edit()
            // Stores the device wall-clock time in milliseconds, not a time supplied by a server.
            prefeditor.putLong(PREFS_APP_LASTSYNCDATE, Date().time)
            prefeditor.apply()
        }

        fun getLangCode(ctx: Context) : String? {
            // With no stored code, this falls back to the device locale language, so a read before
            // any updateLanguage call still gives a value.
            return ctx.getSharedPreferences(PREFS_APP, MODE_PRIVATE).getString(PREFS_APP_LANG, Locale.getDefault().language)
        }

        fun updateLanguage(c: Context, lang_code: String?) {
            val prefeditor = c.getSharedPreferences(PREFS_APP, MODE_PRIVATE).edit()
            // Writing null removes the key, so getLangCode then falls back to the locale language
            // again.
            prefeditor.putString(PREFS_APP_LANG, lang_code)
            prefeditor.apply()
        }

        fun getMapNotVisLyrs(ctx: Context) : String {
            // The !! holds because a null write removes the key, and the non-null default "," is
            // returned in its place.
            return ctx.getSharedPreferences(PREFS_APP, MODE_PRIVATE).getString(PREFS_APP_MAPINVLYRS, ",")!!
        }

        fun updateMapNotVisLyrs(c: Context, newmaplrys: String?) {
            val prefeditor = c.getSharedPreferences(PREFS_APP, MODE_PRIVATE).edit()
            prefeditor.putString(PREFS_APP_MAPINVLYRS, newmaplrys)
            prefeditor.apply()
        }

        fun createcircle(ctx: Context, color: String?): Bitmap {
            // The scale keeps its fraction: 420 dpi / 160 gives 2.625, 120 dpi gives 0.75.
            val scale = ctx.resources.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT
            // The radius is 5 dp converted to pixels: at 420 dpi it is 5 × 2.625 = 13.125 px, so
            // bounds = (26.25 + 8).toInt() = 34 px.
            val radius: Float = 5.0F * scale
            // extra room around the circle for the shadow
            val bounds: Int = (radius * 2F + 8.0).toInt()
            val bitmap = Bitmap.createBitmap(bounds, bounds, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            paint.strokeWidth = 2F * scale
            // A colour string that Color.parseColor cannot read throws IllegalArgumentException; a
            // null colour uses winered_1.
            paint.color = if (color!=null) Color.parseColor(color) else ContextCompat.getColor(ctx, R.color.winered_1)
            paint.style = Paint.Style.FILL
            // The blur is half the radius and the shadow drops by a quarter of the radius; at 420
            // dpi that is about 6.6 px of blur and a 3.3 px drop.
            paint.setShadowLayer( radius/2F, 0F, radius/4F, ContextCompat.getColor(ctx, R.color.winered_1_10))
            // Centring the circle leaves the 4 px margin on every side for the shadow.
            canvas.drawCircle(bounds.toFloat()/2F, bounds.toFloat()/2F, radius, paint )
            return bitmap
        }

    }
}
