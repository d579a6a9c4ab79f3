/*
 * Backs a list or spinner with a fixed array of strings, inflating one shared item layout per row
 * and reusing recycled rows through a holder stored in the view's tag. Row ids come from a
 * parallel id array when one is given, otherwise from the position.
 */
package pt.cytafen.core.ggutils.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import pt.cytafen.core.ggutils.R;

public class GGArrayBaseAdapter extends BaseAdapter {
	
	private final static int LAYOUT_ITEM=R.layout.ggutils_adaptar_spinner_item;
	
	private String[] itens;
	private LayoutInflater inflater;
	private long[] itemIDs;
	
	/**
	 * itemsIDs may be null; when given it needs an entry for every position in itens, since
	 * getItemId indexes both arrays the same way.
	 */
	public GGArrayBaseAdapter(Context context, long[] itemsIDs, String[] itens){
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
		
		// Forces the row visible in case a reused view had been hidden.
		convertView.setVisibility(View.VISIBLE);
			
		holder.tv_text.setText(itens[pos]);
			
		return convertView;
	}

	@Override
	public int getCount() {
		return itens.length;
	}

	@Override
	public Object getItem(int pos) {
		return itens[pos];
	}

	@Override
	public long getItemId(int pos) {
		// Without ids, position 3 yields id 3.
		if(itemIDs!=null)
			return itemIDs[pos];
		else
			return pos;
	}

	private static class ItemViewHolder {
        protected TextView tv_text;
    }
}
