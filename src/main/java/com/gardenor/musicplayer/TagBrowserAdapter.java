/*
 * Cursor adapter for the tag browser that shows column 4 of each row as its label and puts a play
 * marker on the row whose column 0 matches the playing id. newView stores the text view in a
 * TextLabel tag that bindView reads. Counting rows also toggles the browser's tab, which is shown
 * only when the list is empty.
 */
package com.gardenor.musicplayer;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

class TagBrowserAdapter extends SimpleCursorAdapter
{
	private Context mContext;
	private long playingId;
	private Drawable playingIcon;
	
	public TagBrowserAdapter(Context context, int layout, Cursor c, String[] from, int[] to)
	{
		super(context, layout, c, from, to);
		playingId = -1;
		mContext = context;
		playingIcon = mContext.getResources().getDrawable( R.drawable.play_indicator );
	    
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) { 
		TextLabel label = (TextLabel)view.getTag();
		String name;
		long id;

		name = cursor.getString( 4 );
		label.label.setText( name );
		
		id = cursor.getLong( 0 );
		label.label.setCompoundDrawablesWithIntrinsicBounds( null, null, id == playingId ? playingIcon : null, null );
	} 

	@Override
	public int getCount() {
		// The adapter's context must be a CWMusicPlayerTagBrowser, or this cast throws.
		CWMusicPlayerTagBrowser browser = (CWMusicPlayerTagBrowser)mContext;
		int count = super.getCount();
		
		if (count > 0)	browser.setTabVisible( false );
		else 			browser.setTabVisible( true );
		
		return count;	
	} 
	
	
	/**
	 * Only stores the id; visible rows change their marker when they are next bound.
	 */
	public void setPlayingId(long id)
	{
		playingId = id;
	}
	
	 
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent)
	{
		View v = super.newView(context, cursor, parent);
		TextLabel label = new TextLabel(this);
		
		label.label = (TextView) v.findViewById(android.R.id.text1);
		// Clears any drawables set by the layout, so rows start without icons until bindView sets
		// the marker.
		label.label.setCompoundDrawables(null, null, null, null); 
		label.label.setCompoundDrawablePadding(0);

		v.setTag(label);
		return v;
	}
}
