/*
 * Binds each row of a Cursor to a card in a RecyclerView, showing a name, a subtitle, a count with
 * an average and a thumbnail. The adapter keeps the cursor it was given and moves it to each row
 * as that row is bound, so the cursor must stay open while the list is shown. A tap on a card
 * sends that row's column 0 value back through the callback passed to the constructor.
 */
package pt.cytafen.winetravel.adapts

import android.database.Cursor
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso

import pt.cytafen.winetravel.R
import pt.cytafen.winetravel.server.GeoAsyncTask

class WineCellarCardAdapter(itens: Cursor,
                        onclick: (Long) -> Unit) : RecyclerView.Adapter<WineCellarCardAdapter.POICardViewHolder>() {

    private val carditens = itens
    private val onClickCallbcak = onclick

    class POICardViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var llcontent: View = itemView.findViewById(R.id.ll_content)
        var tvName: TextView = itemView.findViewById(R.id.tv_name)
        var ivPic: ImageView = itemView.findViewById(R.id.iv_pic)
        var tvuccount: TextView = itemView.findViewById(R.id.tv_uccount)
        var tvucavg: TextView = itemView.findViewById(R.id.tv_ucavg)
        var tvsubtext: TextView = itemView.findViewById(R.id.tv_subtext)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): POICardViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_winecellar_carditem, parent, false)
        return POICardViewHolder(view)
    }

    override fun onBindViewHolder(holder: POICardViewHolder, position: Int) {
        // moveToPosition returns false for a position outside the cursor. In that case nothing is
        // bound, and a recycled holder keeps the text and image from its last row.
        if (carditens.moveToPosition(position)) {
            holder.tvName.text = carditens.getString(1)
            holder.tvsubtext.text = carditens.getString(7)
            // The id is stored as a tag on the view and read back when the card is tapped. The
            // cast to Long in the listener depends on this call storing a Long.
            holder.llcontent.setTag(R.id.tag_gdata_id, carditens.getLong(0))
            holder.llcontent.setOnClickListener(View.OnClickListener { v: View ->
                onClickCallbcak(v.getTag(R.id.tag_gdata_id) as Long)
            })

            // ucount
            if (carditens.isNull(5) || carditens.isNull(6) || carditens.getInt(5) == 0) {
                // The placeholder is used when either column is null or the count is 0, so the
                // division below never runs with a zero count.
                holder.tvuccount.text = holder.tvuccount.context.getString(R.string.default_nullvalue)
                holder.tvucavg.text = holder.tvuccount.context.getString(R.string.default_nullvalue)
            } else {
                // The average is column 6 divided by column 5. For example, 14 over 4 rows gives
                // 3.5. A null or zero count shows the placeholder above.
                holder.tvuccount.text = holder.tvuccount.context.getString(R.string.poidetails_class_count, carditens.getInt(5))
                holder.tvucavg.text = holder.tvuccount.context.getString(R.string.poidetails_class_avg,
                        carditens.getFloat(6) / carditens.getFloat(5))
            }

            // Picasso ties the request to the ImageView, so a new request for a recycled card
            // replaces the earlier one for the same view.
            Picasso.get().load(GeoAsyncTask.getWCThumb(carditens.getLong(0))).into(holder.ivPic)
        }
    }

    override fun getItemCount(): Int {
        // The count is read from the cursor on every call.
        return carditens.count
    }

}
