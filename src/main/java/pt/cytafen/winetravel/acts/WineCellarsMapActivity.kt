/*
 * Shows wine cellars as coloured circle markers on a Google map, with a region legend whose
 * buttons toggle a persisted hidden-region list and a bottom card that details a tapped cellar.
 * initLayout wires the views and slide animations, builds the legend from the regions cursor, then
 * calls reloaditens(true), which redraws every marker, records their bounds and installs the
 * marker and map click listeners. A marker tap goes to openpopup, which fills the card and tags it
 * with the cellar id, so tapping the card opens WineCellarInfo. The database handle is closed in
 * onPause and reopened read-only by whichever method next needs it.
 */
package pt.cytafen.winetravel.acts

import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.util.DisplayMetrics
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.cardview.widget.CardView

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.squareup.picasso.Picasso

import pt.cytafen.core.gggoogmaps.GGGoogMapFragment
import pt.cytafen.core.ggutils.sqlite.GGSQLiteDB
import pt.cytafen.winetravel.R
import pt.cytafen.winetravel.dto.MyUtils
import pt.cytafen.winetravel.server.GeoAsyncTask
import pt.cytafen.winetravel.sqlite.GeoLocalDB

class WineCellarsMapActivity : GenericLeftMenuActivity() {
    /**
     * All map work goes through this fragment's onMapReadyCallback, both for the zoom-to-extent
     * button and for reloaditens.
     */
    private lateinit var mapFrg: GGGoogMapFragment

    private lateinit var cvpopup: CardView
    private lateinit var cvpopupvont: LinearLayout
    private lateinit var llegend: LinearLayout
    private lateinit var showleg: Animation
    private lateinit var hideleg: Animation

    private lateinit var showPopup: Animation
    private lateinit var hidePopup: Animation

    /**
     * Bounds of the markers from the latest reloaditens, or null when it found no cellars, so the
     * zoom-to-extent button then does nothing.
     */
    private var mapbbox: LatLngBounds? = null

    private lateinit var lllegitens: LinearLayout
    /**
     * Ids are matched by wrapping them in commas, so the list keeps a comma on both sides of each
     * id; for example ",3,7," hides regions 3 and 7.
     */
    private lateinit var lyrsNotVis: String
    /**
     * Nullable so onPause can close and drop it; each reader recreates it when it finds null.
     */
    private var ldb: GeoLocalDB? = null

    override fun initLayout() {
        setContentView(R.layout.activity_winemap)

        mapFrg = supportFragmentManager.findFragmentById(R.id.gg_mapfrag) as GGGoogMapFragment

        cvpopup = findViewById(R.id.cv_popup)
        cvpopupvont = cvpopup.findViewById(R.id.ll_content)

        llegend = findViewById(R.id.ll_legend)
        lllegitens = findViewById(R.id.ll_legitens)
        // When the popup card is showing, this button only hides the card; a second press is
        // needed to show the legend.
        findViewById<Button>(R.id.ib_showleg).setOnClickListener {
            if (cvpopup.visibility == View.VISIBLE) cvpopup.startAnimation(hidePopup)
            else llegend.startAnimation(showleg)
        }
        findViewById<ImageButton>(R.id.ib_hideleg).setOnClickListener { llegend.startAnimation(hideleg) }

        // The tag is the cellar id stored by openpopup; the cast fails if the card is tapped
        // before any popup was filled.
        cvpopupvont.setOnClickListener {
            val intent = Intent(applicationContext, WineCellarInfo::class.java)
            val tag = it.tag as Long
            intent.putExtra("extra_cid", tag)
            startActivity(intent)
        }
        mapFrg.setOnZoomMaxEztentClickListenner{
            if (mapbbox != null) {
                mapFrg.onMapReadyCallback { gmap ->
                    gmap.setOnMapLoadedCallback {
                        // The 24 dp padding is converted to pixels with integer math, multiplying
                        // before dividing to keep precision; at 480 dpi that is 24 * 480 / 160 =
                        // 72 px.
                        gmap.animateCamera(CameraUpdateFactory.newLatLngBounds(mapbbox!!, (24 * resources.displayMetrics.densityDpi) / DisplayMetrics.DENSITY_DEFAULT))
                    }
                }
            }
        }

        showleg = AnimationUtils.loadAnimation(applicationContext, R.anim.bottom_swipe_up)
        hideleg = AnimationUtils.loadAnimation(applicationContext, R.anim.bottom_swipe_down)
        // Visibility flips when the animation starts, so checks such as the map click listener see
        // the new state at once; clearAnimation at the end releases the view.
        hideleg.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                llegend.visibility = View.INVISIBLE
            }

            override fun onAnimationEnd(animation: Animation) {
                llegend.clearAnimation()
            }

            override fun onAnimationRepeat(animation: Animation) = Unit
        })
        showleg.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                llegend.visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animation) {
                llegend.clearAnimation()
            }

            override fun onAnimationRepeat(animation: Animation) = Unit
        })

        // Separate Animation instances from the legend's, because each view needs its own listener
        // setting its own visibility.
        showPopup = AnimationUtils.loadAnimation(this, R.anim.bottom_swipe_up)
        hidePopup = AnimationUtils.loadAnimation(this, R.anim.bottom_swipe_down)
        hidePopup.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                cvpopup.visibility = View.INVISIBLE
            }

            override fun onAnimationEnd(animation: Animation) {
                cvpopup.clearAnimation()
            }

            override fun onAnimationRepeat(animation: Animation) = Unit
        })
        showPopup.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                cvpopup.visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animation) {
                cvpopup.clearAnimation()
            }

            override fun onAnimationRepeat(animation: Animation) = Unit
        })

        //Lista de camadas a esconder
        lyrsNotVis = MyUtils.getMapNotVisLyrs(this)

        if (ldb == null) ldb = GeoLocalDB(this, GGSQLiteDB.MODE_READABLE)
        // Removes any earlier legend rows before rebuilding from the database.
        lllegitens.removeAllViews()
        val cursor = ldb!!.getRegions()
        var ll: LinearLayout? = null
        var i = 0
        // Region columns used: 0 id, 1 name, 2 optional colour for the circle icon. Every even
        // index starts a new two-button row and adds the previous one, so 5 regions give rows of
        // 2, 2 and 1.
        while(cursor.moveToNext()){
            if (i % 2 == 0) {
                if (ll != null) lllegitens.addView(ll)
                ll = LinearLayout(this)
                ll.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                ll.orientation = LinearLayout.HORIZONTAL
                ll.weightSum=1f
            }

            val legendButton = layoutInflater.inflate(R.layout.include_maplegend_button, null) as AppCompatButton
            // Zero width with weight 0.5 against the row's weightSum of 1 gives each button half
            // the row.
            legendButton.layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f)
            legendButton.setCompoundDrawablesWithIntrinsicBounds(BitmapDrawable(resources, MyUtils.createcircle(this, if (cursor.isNull(2)) null else cursor.getString(2))), null, null, null)
            legendButton.text = cursor.getString(1)
            // Hidden regions get a normal typeface and visible ones bold, so the legend shows the
            // current filter.
            val hidden = lyrsNotVis.contains("," + cursor.getLong(0).toString() + ",")
            legendButton.typeface = if(hidden) Typeface.DEFAULT else Typeface.DEFAULT_BOLD
            legendButton.setTag(R.id.tag_gdata_id, cursor.getLong(0))
            // Holds whether the region is shown; the click handler reads it and stores its
            // inverse.
            legendButton.setTag(R.id.tag_gdata_isselected, !hidden)
            legendButton.setOnClickListener {
                val selected = it.getTag(R.id.tag_gdata_isselected) as Boolean
                if (selected) {
                    // Appending relies on the list already ending in a comma: ",3," plus region 7
                    // becomes ",3,7,".
                    lyrsNotVis += it.getTag(R.id.tag_gdata_id).toString() + ','
                    (it as Button).typeface = Typeface.DEFAULT
                } else {
                    // Removing 3 from ",3,7," replaces ",3," with a single comma, leaving ",7,"
                    // with its delimiters intact.
                    lyrsNotVis = lyrsNotVis.replace("," + it.getTag(R.id.tag_gdata_id).toString() + ",", ",")
                    (it as Button).typeface = Typeface.DEFAULT_BOLD
                }
                // Saves the new list, then redraws markers without moving the camera.
                MyUtils.updateMapNotVisLyrs(applicationContext, lyrsNotVis)
                it.setTag(R.id.tag_gdata_isselected, !selected)
                reloaditens(false)
            }
            ll?.addView(legendButton )
            i++
        }
        cursor.close()
        // The loop adds a row only when starting the next one, so the final row, possibly holding
        // a single button, is added here.
        if (ll != null) lllegitens.addView(ll)

        reloaditens(true)
    }

    /**
     * Releases the database while paused; reloaditens and openpopup reopen it when called again.
     */
    override fun onPause() {
        if (ldb != null) {
            ldb!!.close()
            ldb = null
        }
        super.onPause()
    }

    /**
     * Clears the map and rebuilds every marker; zoomtoBBox is true only for the first load from
     * initLayout, so later toggles keep the user's view.
     */
    private fun reloaditens(zoomtoBBox: Boolean) {
        if (ldb == null) ldb = GeoLocalDB(this, GGSQLiteDB.MODE_READABLE)
        mapFrg.onMapReadyCallback { gmap ->
            gmap.clear()
            // Cellar columns used: 0 id, 1 title, 2 latitude, 3 longitude, 9 optional marker
            // colour.
            val cursor = ldb!!.getWineCellarsForMap()
            val boundsBuilder: LatLngBounds.Builder = LatLngBounds.Builder()
            var hasData = false
            while (cursor.moveToNext()) {
                hasData = true
                val cellarId = cursor.getLong(0)
                val ptoView = LatLng(cursor.getDouble(2), cursor.getDouble(3))
                val mo = MarkerOptions().position(ptoView)
                    .anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.fromBitmap(MyUtils.createcircle(applicationContext, if (cursor.isNull(9)) null else cursor.getString(9))))
                    .title(cursor.getString(1))
                val marker = gmap.addMarker(mo)
                // The id tag is what the marker click listener passes to openpopup.
                marker?.tag = cellarId

                boundsBuilder.include(ptoView)
            }
            cursor.close()
            // LatLngBounds.Builder.build throws when no point was included, so bounds are built
            // only when the cursor returned rows.
            if (hasData) {
                mapbbox =  boundsBuilder.build()
                if (zoomtoBBox) gmap.setOnMapLoadedCallback {
                    gmap.animateCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), (24 * resources.displayMetrics.densityDpi) / DisplayMetrics.DENSITY_DEFAULT))
                }
            } else mapbbox = null
            // Returning true consumes the tap, so the map skips its default info window and camera
            // move.
            gmap.setOnMarkerClickListener {
                openpopup(it.tag as Long)
                true
            }
            // A tap on empty map closes whichever of the popup and legend is showing.
            gmap.setOnMapClickListener { if(cvpopup.visibility == View.VISIBLE)
                cvpopup.startAnimation(hidePopup)
                if(llegend.visibility == View.VISIBLE)
                    llegend.startAnimation(hideleg)
            }
        }
    }

    /**
     * Fills and shows the card for one cellar; when the id finds no row nothing changes apart from
     * closing the cursor.
     */
    private fun openpopup(id : Long) {
        if (ldb == null) ldb = GeoLocalDB(applicationContext, GGSQLiteDB.MODE_READABLE)
        val cursor = ldb!!.getWineCellar(id)
        if (cursor.moveToFirst()) {
            // Loads the thumbnail asynchronously with Picasso into the card's image view, using
            // the source GeoAsyncTask gives for the cellar id.
            Picasso.get().load(GeoAsyncTask.getWCThumb(cursor.getLong(0))).into(cvpopup.findViewById<ImageView>(R.id.iv_pic))
            cvpopup.findViewById<TextView>(R.id.tv_name).text = cursor.getString(1)
            cvpopup.findViewById<TextView>(R.id.tv_subtext).text = cursor.getString(7)
            // The average is the column-6 total divided by the column-5 count, so both must be
            // present and the count above zero; e.g. 18 over 4 shows 4.5.
            if (cursor.isNull(5) || cursor.isNull(6) || cursor.getInt(5) == 0) {
                cvpopup.findViewById<TextView>(R.id.tv_uccount).text = getString(R.string.default_nullvalue)
                cvpopup.findViewById<TextView>(R.id.tv_ucavg).text = getString(R.string.default_nullvalue)
            }else{
                cvpopup.findViewById<TextView>(R.id.tv_uccount).text = getString(R.string.poidetails_class_count, cursor.getInt(5))
                cvpopup.findViewById<TextView>(R.id.tv_ucavg).text = getString(R.string.poidetails_class_avg, cursor.getFloat(6)/cursor.getFloat(5))
            }
            cvpopup.startAnimation(showPopup)
            // Stores the id the card click listener sends to WineCellarInfo.
            cvpopupvont.tag=cursor.getLong(0)
            // Hides the legend so only the card is on screen.
            if(llegend.visibility == View.VISIBLE)
                llegend.startAnimation(hideleg)
        }
        cursor.close()
    }
}
