/*
 * Pages through a JSON array of picture references and shows each one in a zoomable view.
 * GeoAsyncTask.getPICURL turns each page's reference into a URL, and Picasso loads it into an
 * anonymous target. The target hands the result to the view as a bitmap source once it arrives.
 * The page is added to the container at once, so it shows empty until the picture loads.
 */
package pt.cytafen.winetravel.adapts

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.viewpager.widget.PagerAdapter
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import org.json.JSONArray
import org.json.JSONException
import pt.cytafen.core.ggutils.GGLogger
import pt.cytafen.winetravel.R
import pt.cytafen.winetravel.server.GeoAsyncTask

class MyPhotosSliderAdapter(mContext: Context, urls: JSONArray) : PagerAdapter() {

    private val _picsURLs = urls
    private val _mLayoutInflater: LayoutInflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun getCount(): Int {
        return _picsURLs.length()
    }
    /**
     * instantiateItem returns the inflated view itself as the page key, so the test is identity
     * with that view.
     */
    override fun isViewFromObject(view: View, o: Any): Boolean {
        return view == o
    }


    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val itemView = _mLayoutInflater.inflate(R.layout.pageadapter_photosslider_item, container, false)

        val imageView: SubsamplingScaleImageView = itemView.findViewById(R.id.iv_pic)
        // Caps pinch zoom at scale 10.
        imageView.maxScale = 10f

        try{
            // getString throws JSONException when the position holds no value; the catch logs it
            // and the page is still added, blank. A failed download is ignored in the same way,
            // which also leaves the page blank.
            Picasso.get().load(GeoAsyncTask.getPICURL(_picsURLs.getString(position)))
                    .into(object : Target {
                        override fun onPrepareLoad(placeHolderDrawable: Drawable?) {}
                        override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {}
                        override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                            if(bitmap != null){
                                val imgsource = ImageSource.bitmap(bitmap)
                                if(imgsource != null)
                                    imageView.setImage(imgsource)
                            }
                        }
                    // Picasso holds a target only weakly; the page's view keeps it until the picture comes.
                    }.also { imageView.tag = it })
        }
        catch (e: JSONException){
            GGLogger.log_exception(MyPhotosSliderAdapter::class.java, e)
        }

        container.addView(itemView)
        return itemView
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // The cast requires the root of the item layout to be a LinearLayout, otherwise it throws.
        container.removeView(obj as LinearLayout)
    }
}
