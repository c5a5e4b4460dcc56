/*
 * Cursor adapter for the folder browser list. Each row is labelled with the last segment of its
 * path and an icon chosen by storage location or file extension, and the row whose id matches the
 * playing id gets a play marker. Icons are loaded once into a map keyed by lowercase extension or
 * a fixed key. Counting rows also toggles the browser's controls, which are shown only when the
 * list is empty. newView attaches the holder that bindView reads, so bound views must come from
 * newView.
 */
package com.gardenor.musicplayer;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;

import java.util.HashMap;

class FolderBrowserAdapter extends SimpleCursorAdapter
{
	private Context mContext;
	/**
	 * Maps lowercase extensions and the keys unknown, folder, nand and sdcard to drawables; filled
	 * once in the constructor.
	 */
	private final HashMap iconMap = new HashMap();
	/**
	 * Compared against cursor column 0 of file rows; -1 until setPlayingId is called.
	 */
	private long playingId;
	private Drawable playingIcon;
	
	public FolderBrowserAdapter(Context context, int layout, Cursor c, String[] from, int[] to)
	{
		super(context, layout, c, from, to);
		playingId = -1;
		mContext = context;
		loadIcons( context );
		playingIcon = context.getResources().getDrawable( R.drawable.play_indicator );
	}
	
	private void loadIcons(Context context)
	{ 
		iconMap.put( "3gp", 		context.getResources().getDrawable( R.drawable.ic_file_3gp ) );
		iconMap.put( "3gpp", 		context.getResources().getDrawable( R.drawable.ic_file_3gp ) );
		iconMap.put( "ac3", 		context.getResources().getDrawable( R.drawable.ic_file_ac3 ) );
		iconMap.put( "ape", 		context.getResources().getDrawable( R.drawable.ic_file_ape ) );
		iconMap.put( "asf", 		context.getResources().getDrawable( R.drawable.ic_file_asf ) );
		iconMap.put( "dab", 		context.getResources().getDrawable( R.drawable.ic_file_dab ) );
		iconMap.put( "dcf", 		context.getResources().getDrawable( R.drawable.ic_file_dcf ) );
		iconMap.put( "flc", 		context.getResources().getDrawable( R.drawable.ic_file_flac ) );
		iconMap.put( "flac", 		context.getResources().getDrawable( R.drawable.ic_file_flac ) );
		iconMap.put( "m4a", 		context.getResources().getDrawable( R.drawable.ic_file_m4a ) );
		iconMap.put( "mka", 		context.getResources().getDrawable( R.drawable.ic_file_mka ) );
		iconMap.put( "mp1", 		context.getResources().getDrawable( R.drawable.ic_file_mp1 ) );
		iconMap.put( "mp2", 		context.getResources().getDrawable( R.drawable.ic_file_mp2 ) );
		iconMap.put( "mp3", 		context.getResources().getDrawable( R.drawable.ic_file_mp3 ) );
		iconMap.put( "mp4", 		context.getResources().getDrawable( R.drawable.ic_file_mp4 ) );
		iconMap.put( "mpc", 		context.getResources().getDrawable( R.drawable.ic_file_mpc ) );
		iconMap.put( "ms", 			context.getResources().getDrawable( R.drawable.ic_file_ms ) );
		iconMap.put( "ned", 		context.getResources().getDrawable( R.drawable.ic_file_ned ) );
		iconMap.put( "oga", 		context.getResources().getDrawable( R.drawable.ic_file_oga ) );
		iconMap.put( "ogg", 		context.getResources().getDrawable( R.drawable.ic_file_ogg ) );
		iconMap.put( "tta", 		context.getResources().getDrawable( R.drawable.ic_file_tta ) );
		iconMap.put( "wav", 		context.getResources().getDrawable( R.drawable.ic_file_wav ) );
		iconMap.put( "wma", 		context.getResources().getDrawable( R.drawable.ic_file_wma ) );
		iconMap.put( "wv", 			context.getResources().getDrawable( R.drawable.ic_file_wv ) );
		iconMap.put( "unknown", 	context.getResources().getDrawable( R.drawable.ic_file_unknown ) );
		iconMap.put( "folder", 		context.getResources().getDrawable( R.drawable.ic_folder ) );
		iconMap.put( "nand", 		context.getResources().getDrawable( R.drawable.ic_storage_nand ) );
		iconMap.put( "sdcard", 		context.getResources().getDrawable( R.drawable.ic_storage_sdcard ) );
	}
	
	/**
	 * Looks up the text after the last dot, lowercased, so Song.MP3 gives mp3. A name with no dot
	 * or an unlisted extension, such as a.xyz, falls back to the unknown icon.
	 */
	private Drawable iconFor(String name)
	{
		Drawable drawable = null;
		int idx;
		
		if ((idx = name.lastIndexOf('.')) > -1)
		{
			drawable = (Drawable) iconMap.get( name.substring(idx + 1).toLowerCase() );
		}
		
		return drawable != null ? drawable : (Drawable) iconMap.get( "unknown" );
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) { 
		FolderViewHolder holder = (FolderViewHolder) view.getTag();
		Drawable typeIcon = null, markerIcon = null;
		
		// A null cursor shows a dash placeholder and leaves the row's icons as they were.
		if (cursor == null) {
			holder.titleView.setText( "-" );			
		} else {
			// Column 2 holds the full path; split drops trailing empty strings, so
			// /mnt/sdcard/Music/a.mp3 gives a.mp3 and /mnt/sdcard/ gives sdcard.
			String data = cursor.getString( 2 );
			String parts[] = data.split("/");
			String name = parts[parts.length - 1];
			
			holder.titleView.setText( name );
			
			// A zero in column 3 marks a folder row: the two exact mount paths get storage icons,
			// every other folder gets the folder icon, and folders never get the play marker.
			if (cursor.getLong(3) == 0) {
				if (data.equals( "/mnt/sdcard/" )) {
					typeIcon = (Drawable) iconMap.get( "nand" );	
				} else if (data.equals("/mnt/sdcard/tflash/")) {
					typeIcon = (Drawable) iconMap.get( "sdcard" );					
				} else {
					typeIcon = (Drawable) iconMap.get( "folder" );	
				}
			} else {
				typeIcon = iconFor( name );
				markerIcon = cursor.getLong(0) == playingId ? playingIcon : null;
			}
		
			// Type icon goes on the left and the marker on the right; a null marker clears one
			// left over from a recycled row.
			holder.titleView.setCompoundDrawablesWithIntrinsicBounds(typeIcon, null, markerIcon, null);
		}		
	} 

	@Override
	public int getCount() {
		// The adapter's context must be a CWMusicPlayerFolderBrowser, or this cast throws
		// ClassCastException.
		CWMusicPlayerFolderBrowser browser = (CWMusicPlayerFolderBrowser)mContext;
		int count = super.getCount();
		
		if (count > 0)	browser.setControlsVisible( false );
		else 			browser.setControlsVisible( true );
		
		return count;	
	} 
	
	
	/**
	 * Only stores the id; rows already on screen keep their old marker until they are bound again.
	 */
	public void setPlayingId(long id)
	{
		playingId = id;
	}
	
	 
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent)
	{
		View v = super.newView(context, cursor, parent);
		FolderViewHolder holder = new FolderViewHolder(this);
		
		// The row layout must contain android.R.id.text1; bindView writes the title and icons into
		// this view.
		holder.titleView = v.findViewById(android.R.id.text1);

		v.setTag(holder);
		return v;
	}
}
