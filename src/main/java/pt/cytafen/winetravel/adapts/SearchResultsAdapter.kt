/*
 * Lists cursor rows as text items showing column 1, and passes column 0's id and that text to the
 * callback when an item is tapped.
 */
package pt.cytafen.winetravel.adapts

import android.database.Cursor
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import pt.cytafen.winetravel.R

class SearchResultsAdapter(itens: Cursor, onclick: (Long, String?) -> Unit): RecyclerView.Adapter<SearchResultsAdapter.ResultItemViewHolder>() {

    class ResultItemViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        var tvName: TextView
        init{
            tvName = itemView.findViewById(R.id.tv_result)
        }
    }

    private val results: Cursor = itens
    private val onClickCallbcak: (Long, String?) -> Unit  = onclick


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ResultItemViewHolder {
        return ResultItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_searchresult, parent, false))
    }

    override fun onBindViewHolder(holder: ResultItemViewHolder, position: Int) {

        if(results.moveToPosition(position)){
            holder.tvName.text = results.getString(1)
            // The id and name are stored as tags at bind time, since the shared cursor may point
            // at another row by the time the click arrives.
            holder.itemView.setTag(R.id.tag_gdata_id, results.getLong(0))
            holder.itemView.setTag(R.id.tag_gdata_extradata, results.getString(1))
            holder.itemView.setOnClickListener { itemview ->
                val id = itemview.getTag(R.id.tag_gdata_id) as Long
                // The name comes from the tag, not from the TextView, and is null when column 1 is
                // null.
                val name = itemview.getTag(R.id.tag_gdata_extradata) as String?
                onClickCallbcak.invoke(id, name)
            }
        }
    }

    override fun getItemCount(): Int {
        return results.count
    }

}
