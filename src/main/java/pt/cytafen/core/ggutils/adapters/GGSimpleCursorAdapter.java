/*
 * Displays column 2 of each cursor row as text and exposes column 1 as a separate id through
 * getServerId, so the query must fix that column order by position, not by name. The adapter
 * registers a content observer on the cursor so data changes reach it. newView builds the row and
 * its holder once; bindView only sets the text.
 */
package pt.cytafen.core.ggutils.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import pt.cytafen.core.ggutils.R;

public class GGSimpleCursorAdapter extends CursorAdapter {
	
	private LayoutInflater _inflater;
	private int _layout;
	
	public GGSimpleCursorAdapter(Context ctx, Cursor cur) {
		super(ctx, cur, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
		_inflater = LayoutInflater.from(ctx);
		_layout = R.layout.ggutils_adaptar_spinner_item;
	}
	
	/**
	 * A custom layout must still contain a TextView with id text_item, because newView looks it up
	 * there.
	 */
	public GGSimpleCursorAdapter(Context ctx, Cursor cur, int layout) {
		super(ctx, cur, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
		_inflater = LayoutInflater.from(ctx);
		_layout = layout;
	}

	@Override
	public View newView(Context ctx, Cursor cur, ViewGroup parent) {
		View v = _inflater.inflate(_layout, parent, false);
		
		ItemViewHolder holder = new ItemViewHolder();
		holder.tv_text = v.findViewById(R.id.text_item);
		v.setTag(holder);
		
		return v;
	}

	@Override
	public void bindView(View v, Context ctx, Cursor cur) {
		ItemViewHolder holder = (ItemViewHolder)v.getTag();
		
		holder.tv_text.setText(cur.getString(2));
	}
	
	public long getServerId(int pos){
		Cursor cur = getCursor();
		// Repositions the adapter's own cursor, the same one bindView reads, so the cursor's
		// current row changes as a side effect.
		cur.moveToPosition(pos);
		return cur.getLong(1);
	}
	
	private static class ItemViewHolder {
        protected TextView tv_text;
    }

}
