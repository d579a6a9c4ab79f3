/*
 * Fills a grid menu from two parallel arrays of resource ids: string ids for captions and drawable
 * ids for icons. The caption array alone sets the item count, and each caption's string id serves
 * as both the item and its id. Rows are recycled through a holder kept in the view's tag, so the
 * caption and icon are rebound on every call.
 */
package pt.cytafen.core.ggutils.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import pt.cytafen.core.ggutils.R;

public class GGGridMenuAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context ctx;
	private int[] itens_desc;
	private int[] itens_pics;
	
	/**
	 * itens_pics may be shorter than itens_desc; positions past its end show no icon.
	 */
	public GGGridMenuAdapter(Context ctx, int[] itens_desc, int[] itens_pics) {
		this.ctx = ctx;
		this.itens_desc = itens_desc;
		this.itens_pics = itens_pics;
		inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return itens_desc.length;
	}

	@Override
	public Object getItem(int pos) {
		return itens_desc[pos];
	}

	@Override
	public long getItemId(int pos) {
		// Two entries that share a caption string id therefore also share an item id.
		return itens_desc[pos];
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		ItemViewHolder holder;
		if(convertView==null){
			convertView = inflater.inflate(R.layout.ggutils_gridmenu_item, parent, false);
			holder = new ItemViewHolder();
			holder.tv_desc = convertView.findViewById(R.id.tv_menudesc);
			holder.iv_pic = convertView.findViewById(R.id.iv_menupic);
			convertView.setTag(holder);
		}else{
			holder = (ItemViewHolder)convertView.getTag();
		}
			
		holder.tv_desc.setText(ctx.getString(itens_desc[pos]));
		// Only set an icon when one exists at this position; otherwise a recycled view's icon is
		// cleared.
		if(pos<=itens_pics.length-1)
			holder.iv_pic.setImageResource(itens_pics[pos]);
		else
			holder.iv_pic.setImageDrawable(null);
		
		return convertView;
	}
	
	private static class ItemViewHolder {
        TextView tv_desc;
		ImageView iv_pic;
    }

}
