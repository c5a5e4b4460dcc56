/*
 * A list adapter that always reports exactly one row, whose text is the R.string.list_loading
 * resource, so a list shows a single placeholder entry. getView inflates the placeholder layout or
 * reuses a recycled view, reaches its TextView through a TagViewHolder kept in the view's tag, and
 * fills it from getItem.
 */
package com.gardenor.musicplayer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class EmptyTextAdapter extends BaseAdapter {
	
	private Context mContext;
	
	public EmptyTextAdapter(Context context) {
		mContext = context;
	}
	
	private TagViewHolder createHolder(View v) {
        TagViewHolder holder = new TagViewHolder();
        holder.titleView = (TextView) v.findViewById(android.R.id.text1);
        return holder;
    }	

	@Override
	public int getCount() {
		// The single row is reported regardless of any data, so the list only ever asks for
		// position 0.
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return mContext.getString(R.string.list_loading);
	}

	@Override
	public long getItemId(int position) {
		return -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TagViewHolder holder;
		View v;
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null) {
			v = inflater.inflate(R.layout.cw_musicplayer_browser_filename_empty, null);
			holder = createHolder(v);
			v.setTag(holder);
		}
		else
		{
			if (convertView.getTag() == null)
			{
				v = convertView;
				holder = createHolder(v);
			}
			else
			{
				v = convertView;
				holder = (TagViewHolder) v.getTag(); 
			}
		}		
		// getItem ignores position, so every row gets the same loading text.
		holder.titleView.setText((String) getItem(position));
		return v;
	}

}
