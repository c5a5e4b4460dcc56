/*
 * Binds a cursor's title column into list rows, and each time the list asks for its size, shows
 * the host browser's tab only when the cursor is empty. newView attaches a ListItemHolder to each
 * row so bindView can set the title without another view lookup.
 */
package com.gardenor.musicplayer;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

class TagCursorAdapter extends SimpleCursorAdapter {
	private int titleColumnIndex;
	private Context mContext;

	public TagCursorAdapter(Context context, int layout, Cursor c,
			String[] from, int[] to) {
		super(context, layout, c, from, to);
		mContext = context;
		// The first from column is treated as the title, and construction throws if the cursor
		// lacks it.
		titleColumnIndex = c.getColumnIndexOrThrow(from[0]);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ListItemHolder holder = (ListItemHolder) view.getTag();
		String title = cursor.getString(titleColumnIndex);
		holder.titleView.setText(title);

	}

	@Override
	public int getCount() {
		// The context must be a CWMusicPlayerTagBrowser, or this cast throws.
		CWMusicPlayerTagBrowser browser = (CWMusicPlayerTagBrowser) mContext;
		int count = super.getCount();
		if (count > 0) {
			browser.setTabVisible(false);
		} else {
			browser.setTabVisible(true);
		}
		return count;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View v = super.newView(context, cursor, parent);
		ListItemHolder holder = new ListItemHolder(this);
		holder.titleView = (TextView) v.findViewById(android.R.id.text1);
		v.setTag(holder);
		return v;
	}
}
