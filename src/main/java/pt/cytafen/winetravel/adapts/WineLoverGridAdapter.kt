/*
 * Supplies the cards of a grid through a BaseAdapter, reading rows from a Cursor. Each card shows
 * the name from column 1 and a thumbnail found by the id in column 0. Recycled views come back as
 * convertView, and each carries its holder in its tag, so the child views are looked up only once
 * for each inflated view. A tap sends both the id and the name to the callback.
 */
package pt.cytafen.winetravel.adapts

import android.content.Context
import android.database.Cursor
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso

import pt.cytafen.winetravel.R
import pt.cytafen.winetravel.server.GeoAsyncTask

class WineLoverGridAdapter(context: Context, itens: Cursor,
                         onclick: (Long, String) -> Unit) : BaseAdapter() {

    private val carditens = itens
    private val onClickCallbcak = onclick
    private val layoutInflater = LayoutInflater.from(context)

    /**
     * The holder extends RecyclerView.ViewHolder only to get its itemView field. No RecyclerView
     * is involved here.
     */
    class CardViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var rootView: View = itemView.findViewById(R.id.rl_content)
        var tvName: TextView = itemView.findViewById(R.id.tv_name)
        var ivPic: ImageView = itemView.findViewById(R.id.iv_pic)
    }

    override fun getCount(): Int {
        return carditens.count
    }

    /**
     * Every position reports item 0 and id 0. Tap handling does not use these values, because it
     * reads its data from the view tags.
     */
    override fun getItem(position: Int): Any? {
        return 0
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var view = convertView // reference passed to us
        lateinit var  holder : CardViewHolder
        // The else branch assumes that every convertView was made here and so already has a
        // CardViewHolder in its tag.
        if (view == null) {
            view = layoutInflater.inflate(R.layout.adapter_winelover_carditem, parent, false)
            holder = CardViewHolder(view)
            view.tag = holder
        } else {
            holder = view.tag as CardViewHolder
        }
        if (carditens.moveToPosition(position)) {
            holder.tvName.text = carditens.getString(1)
            holder.rootView.setTag(R.id.tag_gdata_id, carditens.getLong(0))
            // The name is kept as a tag, so a tap can report it without going back to the cursor.
            // By that time the cursor may be on a different row.
            holder.rootView.setTag(R.id.tag_gdata_extradata, carditens.getString(1))
            holder.rootView.setOnClickListener(View.OnClickListener { v: View ->
                onClickCallbcak(v.getTag(R.id.tag_gdata_id) as Long,
                    v.getTag(R.id.tag_gdata_extradata) as String)
            })

            Picasso.get().load(GeoAsyncTask.getWLThumb(carditens.getLong(0))).into(holder.ivPic)
        }
        // The view is never null at this point, because it is either the recycled view or the one
        // just inflated.
        return view
    }
}
