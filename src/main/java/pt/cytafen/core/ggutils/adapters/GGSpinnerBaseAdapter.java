/*
 * Feeds a spinner or list from a list of strings, inflating one item layout per row and recycling
 * rows through a holder kept in the view's tag. Row ids come from a parallel list of Long when one
 * is provided, otherwise from the position.
 */
package pt.cytafen.core.ggutils.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import pt.cytafen.core.ggutils.R;

public class GGSpinnerBaseAdapter extends BaseAdapter {
	
	private final static int LAYOUT_ITEM=R.layout.ggutils_adaptar_spinner_item;
	
	private ArrayList<String> itens;
	private LayoutInflater inflater;
	private ArrayList<Long> itemIDs;
	
	/**
	 * itemsIDs may be null; otherwise it needs an entry for every position in itens. Both lists
	 * are kept by reference, so later edits to them show up once the adapter is notified.
	 */
	public GGSpinnerBaseAdapter(Context context, ArrayList<Long> itemsIDs, ArrayList<String> itens){
		this.itens = itens;
		this.itemIDs = itemsIDs;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		ItemViewHolder holder;
		if(convertView==null){
			convertView = inflater.inflate(LAYOUT_ITEM, parent, false);
			holder = new ItemViewHolder();
			holder.tv_text = convertView.findViewById(R.id.text_item);
			convertView.setTag(holder);
		}else
			holder = (ItemViewHolder)convertView.getTag();
		
		convertView.setVisibility(View.VISIBLE);
			
		holder.tv_text.setText(itens.get(pos));
			
		return convertView;
	}

	@Override
	public int getCount() {
		return itens.size();
	}

	@Override
	public Object getItem(int pos) {
		return itens.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		if(itemIDs!=null){
			// Auto-unboxing here throws if the list holds a null at this position.
			return itemIDs.get(pos);
		}else
			return pos;
	}

	private static class ItemViewHolder {
        protected TextView tv_text;
    }

}
