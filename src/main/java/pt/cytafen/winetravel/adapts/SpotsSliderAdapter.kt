/*
 * Builds one slider page per cursor row, each showing the row's name and a thumbnail that Picasso
 * fetches from GeoAsyncTask.getWCThumb for the row id. Each page is keyed by its own root view,
 * which destroyItem later removes from the container.
 */
package pt.cytafen.winetravel.adapts

import android.content.Context
import android.database.Cursor
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.squareup.picasso.Picasso
import pt.cytafen.winetravel.R
import pt.cytafen.winetravel.server.GeoAsyncTask

/**
 * Pages through cursor rows, with column 0 the id and column 1 the name. Tapping the content area
 * passes the row id and the name shown.
 */
class SpotsSliderAdapter(mContext: Context, itens: Cursor, onclick: (Long, String) -> Unit): PagerAdapter() {

    private val _itens: Cursor = itens
    private val onClickCallbcak: (Long, String) -> Unit  = onclick
    private val _mLayoutInflater: LayoutInflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater


    override fun getCount(): Int {
        return _itens.count
    }

    override fun isViewFromObject(view: View, o: Any): Boolean {
        return view == o
    }


    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val itemView = _mLayoutInflater.inflate(R.layout.pageadapter_spot_item, container, false)

        // A page is filled and added to the container only when the cursor reaches the position.
        if(_itens.moveToPosition(position)){
            val tvName = itemView.findViewById<TextView>(R.id.tv_name)
            tvName.text = _itens.getString(1)

            itemView.findViewById<RelativeLayout>(R.id.rl_content).also {
                // The id is saved on the view as a tag because the shared cursor will have moved
                // on before any tap. The name is read back from the TextView instead.
                it.setTag(R.id.tag_gdata_id, _itens.getLong(0))
                it.setOnClickListener { itemview ->
                    val id = itemview.getTag(R.id.tag_gdata_id) as Long
                    onClickCallbcak.invoke(id, tvName.text.toString())
                }
            }
            Picasso.get().load(GeoAsyncTask.getWCThumb(_itens.getLong(0)))
                    .into(itemView.findViewById<ImageView>(R.id.iv_pic))
            container.addView(itemView)
        }

        return itemView
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // The cast requires the root of the spot item layout to be a RelativeLayout.
        container.removeView(obj as RelativeLayout)
    }

}
