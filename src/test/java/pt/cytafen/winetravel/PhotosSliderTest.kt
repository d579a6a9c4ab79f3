/*
 * Opens the photo slider with the intent that the cellar screen's picture button starts. It checks
 * that there is one pager page and one indicator dot per photo, and that the pages present as
 * children load their images. It also checks that the back button finishes the activity.
 */
package pt.cytafen.winetravel

import android.os.Looper
import android.view.View
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import androidx.viewpager.widget.ViewPager
import me.relex.circleindicator.CircleIndicator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pt.cytafen.winetravel.acts.PhotosSliderActivity

@RunWith(RobolectricTestRunner::class)
class PhotosSliderTest {

    @Before fun setUp() = hostReady()

    @Test fun sliderPagesTheCellarPhotosAndGoesBack() {
        val cellar = CellarScreen.open(13)
        cellar.findViewById<View>(R.id.ib_pic).performClick()
        val act = Robolectric.buildActivity(PhotosSliderActivity::class.java, shadowOf(cellar).nextStartedActivity).setup().get()
        assertEquals(3, act.findViewById<ViewPager>(R.id.vp_photos).adapter!!.count)
        assertEquals(3, act.findViewById<CircleIndicator>(R.id.ci_indcs).childCount)
        // The pictures still show when memory is collected while they are on their way.
        shadowOf(Looper.getMainLooper()).idle()
        System.gc()
        val vp = act.findViewById<ViewPager>(R.id.vp_photos)
        // With the default offscreen limit of one, only the first page and its neighbour exist as
        // children, so two of the three pages are checked.
        assertEquals(2, vp.childCount)
        // waitForPictures advances the looper clock on each poll, letting Picasso's batched
        // deliveries reach the image views.
        waitForPictures { (0 until vp.childCount).all { vp.getChildAt(it).findViewById<SubsamplingScaleImageView>(R.id.iv_pic).hasImage() } }
        act.findViewById<View>(R.id.ib_back).performClick()
        assertTrue(act.isFinishing)
    }
}
