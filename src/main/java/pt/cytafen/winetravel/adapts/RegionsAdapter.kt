/*
 * Lists cursor rows as buttons. Each button is labelled with column 1 and tinted by the colour
 * string in column 2, and a tap passes column 0's id and the label to the callback.
 */
package pt.cytafen.winetravel.adapts

import android.content.res.ColorStateList
import android.database.Cursor
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.RecyclerView
import pt.cytafen.winetravel.R

class RegionsAdapter(itens: Cursor, onclick: (Long, String?) -> Unit): RecyclerView.Adapter<RegionsAdapter.RegionViewHolder>() {

    class RegionViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        var btitem: AppCompatButton = itemView as AppCompatButton
    }

    private val iitens: Cursor = itens
    private val onClickCallbcak: (Long, String?) -> Unit  = onclick


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RegionViewHolder {
        return RegionViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_region_item, parent, false))
    }

    override fun onBindViewHolder(holder: RegionViewHolder, position: Int) {

        // The id is stored on the button's tag, so the listener reads the bound row's id and not
        // whichever row the shared cursor points at when the tap arrives.
        if(iitens.moveToPosition(position)){
            holder.btitem.text = iitens.getString(1)
            holder.btitem.setTag(R.id.tag_gdata_id, iitens.getLong(0))
            holder.btitem.setOnClickListener { itemview ->
                val id = itemview.getTag(R.id.tag_gdata_id) as Long
                val name = (itemview as AppCompatButton).text.toString()
                onClickCallbcak.invoke(id, name)
            }
            // An empty string clears the tint, so a recycled button drops the previous row's
            // colour. Any other value goes to Color.parseColor, which accepts forms such as
            // #RRGGBB and throws on text it cannot parse.
            if(iitens.getString(2) != "")
                holder.btitem.setSupportBackgroundTintList(ColorStateList.valueOf(Color.parseColor(iitens.getString(2))))
            else
                holder.btitem.setSupportBackgroundTintList(null)
        }
    }

    override fun getItemCount(): Int {
        return iitens.count
    }
}
