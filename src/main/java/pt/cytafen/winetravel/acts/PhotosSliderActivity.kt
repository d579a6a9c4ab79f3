/*
 * Shows a swipeable photo gallery built from a JSON array string passed in the extra_photosurls
 * extra. A circle indicator tracks the current page, and a back button closes the screen.
 */
package pt.cytafen.winetravel.acts

import android.os.Bundle
import android.view.MenuItem
import android.widget.ImageButton
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import me.relex.circleindicator.CircleIndicator
import org.json.JSONArray
import org.json.JSONException
import pt.cytafen.core.ggutils.GGLogger
import pt.cytafen.winetravel.R
import pt.cytafen.winetravel.adapts.MyPhotosSliderAdapter

class PhotosSliderActivity : AppCompatActivity() {
    companion object {
        const val extra_photosurls = "extra_photossurl"
    }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photosslider)

        //actions
        findViewById<ImageButton>(R.id.ib_back).setOnClickListener {
            finish()
        }

        //slider
        try {
            val vpphotos = findViewById<ViewPager>(R.id.vp_photos)
            // If the extra is not a valid JSON array, the exception is logged and the pager is
            // left without an adapter, so the screen opens empty.
            val photosadapter = MyPhotosSliderAdapter(applicationContext,
                    JSONArray(intent.getStringExtra(extra_photosurls)))
            vpphotos.adapter = photosadapter
            findViewById<CircleIndicator>(R.id.ci_indcs).setViewPager(vpphotos)

        }
        catch (e: JSONException)
        {
            GGLogger.log_exception(PhotosSliderActivity::class.java, e)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The home item closes the screen, but super is still called for every item.
            finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
