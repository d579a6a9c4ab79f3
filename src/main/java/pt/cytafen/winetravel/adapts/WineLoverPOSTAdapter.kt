/*
 * Shows posts from a JSONArray in a RecyclerView, one card for each element object. Keys i, t and
 * a are required. The optional dhs and dhe values are joined into a single range, and the optional
 * th value is turned into an image URL by GeoAsyncTask.getPICURL. If the JSON for an element
 * throws, the error is logged and the card keeps whatever had been set before the failure.
 */
package pt.cytafen.winetravel.adapts

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso

import org.json.JSONArray
import org.json.JSONException

import pt.cytafen.core.ggutils.GGLogger
import pt.cytafen.winetravel.R
import pt.cytafen.winetravel.server.GeoAsyncTask

class WineLoverPOSTAdapter(itens: JSONArray,
                        onclick: (Long) -> Unit) : RecyclerView.Adapter<WineLoverPOSTAdapter.POICardViewHolder>() {

    private val carditens = itens
    private val onClickCallbcak = onclick

    class POICardViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var llcontent: View = itemView.findViewById(R.id.ll_content)
        var tvtitle: TextView = itemView.findViewById(R.id.tv_title)
        var tvresume: TextView = itemView.findViewById(R.id.tv_resume)
        var tvdh: TextView = itemView.findViewById(R.id.tv_date)
        var ivPic: ImageView = itemView.findViewById(R.id.iv_pic)
    }



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): POICardViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_wlover_post, parent, false)
        return POICardViewHolder(view)
    }

    override fun onBindViewHolder(holder: POICardViewHolder, position: Int) {
        try {
            val item = carditens.getJSONObject(position)
            // getLong throws when "i" is missing or is not a number. Binding then stops at this
            // point, and the other views keep the values from their previous use.
            holder.llcontent.setTag(R.id.tag_gdata_id, item.getLong("i"))
            holder.tvtitle.text = item.getString("t")
            holder.tvresume.text = item.getString("a")
            // With dhs "A" and dhe "B" this gives "A - B". With only dhe it gives "B", and with
            // neither it gives an empty string.
            var dhs = ""
            if (!item.isNull("dhs")) {
                dhs += item.getString("dhs")
            }
            if (!item.isNull("dhe")) {
                if (dhs.isNotEmpty()) {
                    dhs += " - "
                }
                dhs += item.getString("dhe")
            }
            holder.tvdh.text = dhs
            if (item.isNull("th")) {
                // The image is cleared so that a recycled card with no thumbnail does not show the
                // picture from another post.
                holder.ivPic.setImageDrawable(null)
            } else {
                Picasso.get().load(GeoAsyncTask.getPICURL(item.getString("th"))).into(holder.ivPic)
            }

            // The listener reads the id from the tag set above.
            holder.llcontent.setOnClickListener(View.OnClickListener { v: View ->
                onClickCallbcak(v.getTag(R.id.tag_gdata_id) as Long)
            })
        } catch (e: JSONException) {
            GGLogger.log_exception(javaClass, e)
        }
    }

    override fun getItemCount(): Int {
        // There is one card for each element of the array.
        return carditens.length()
    }

}
