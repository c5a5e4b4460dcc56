/*
 * List adapter for track rows: newView caches each row's number, icon and title views in a
 * CursorItemHolder stored as the view tag, and bindView reads them back to fill the row. Column 4
 * supplies the title, and the displayed number is the cursor position plus one. A row whose column
 * 0 id equals the renderer's highlightedAlbumId shows the play indicator in place of its number.
 */
package com.gardenor.musicplayer.coverflow;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.gardenor.musicplayer.R;

class CoverFlowCursorAdapter extends SimpleCursorAdapter {
	final CWCoverFlowRenderer renderer;
	
	public CoverFlowCursorAdapter(final CWCoverFlowRenderer renderer, Context context, int layout,
			Cursor c, String[] from, int[] to) {
		super(context, layout, c, from, to);
		this.renderer = renderer;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		final CursorItemHolder holder = (CursorItemHolder) view.getTag();
		final String trackTitle = cursor.getString(4);
		final int trackNumber = cursor.getPosition() + 1;

	    holder.titleText.setText(trackTitle);
		
	    if (cursor.getLong(0) == renderer.highlightedAlbumId) {
	    	holder.highlightIcon.setImageResource(R.drawable.play_indicator);
	    	// Each branch sets both visibilities, because a reused row may still hold the other
	    	// state.
	    	holder.numberText.setVisibility(View.GONE);
	    	holder.highlightIcon.setVisibility(View.VISIBLE);
	    } else {
		    holder.numberText.setText(String.format("%d", trackNumber));
		    holder.highlightIcon.setVisibility(View.GONE);
		    holder.numberText.setVisibility(View.VISIBLE);
	    }
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent)
	{
		final View view = super.newView(context, cursor, parent);
		
		final CursorItemHolder holder = new CursorItemHolder(this);
		
		holder.numberText = (TextView) view.findViewById(R.id.lt_tracknumber);
		holder.highlightIcon = (ImageView) view.findViewById(R.id.iv_icon);
		holder.titleText = (TextView) view.findViewById(R.id.lt_title);
		
		view.setTag(holder);
		
		return view;
	}
}
