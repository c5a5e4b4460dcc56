/*
 * Binds rows of a MediaStore album cursor into list rows that show the album name, the artist and
 * a thumbnail, with a shared default drawable when no artwork bitmap comes back. Column indexes
 * are resolved once in the constructor from the first cursor, so any cursor swapped in later must
 * have the same column layout. newView stores an AlbumItemHolder as the row's tag and bindView
 * reads it back, so bindView only works on views made by newView. getCount also switches the tag
 * browser's tab visibility, which needs the context to be a CWMusicPlayerTagBrowser.
 */
package com.gardenor.musicplayer;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

// SimpleCursorAdapter for album rows with album art,
// used by the tag browser
class AlbumArtCursorAdapter extends SimpleCursorAdapter {
    private Context mContext;
    private Drawable defaultArt;
    private int albumColumn;
    private int idColumn;
    private int artistColumn;

    public AlbumArtCursorAdapter(Context context, int layout, Cursor c,
            String[] from, int[] to) {
        super(context, layout, c, from, to);
        mContext = context;
        // getColumnIndexOrThrow throws IllegalArgumentException if the cursor lacks the ALBUM, _ID
        // or ARTIST column, and c must be non-null here.
        albumColumn = c.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM);
        idColumn = c.getColumnIndexOrThrow(MediaStore.Audio.Albums._ID);
        artistColumn = c.getColumnIndexOrThrow(MediaStore.Audio.Albums.ARTIST);
        // Loaded once and reused for every row that has no artwork.
        defaultArt = context.getResources().getDrawable(R.drawable.ic_list_empty_default_art);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The holder was attached in newView; a view without one would make the field reads below
        // throw.
        AlbumItemHolder holder = (AlbumItemHolder) view.getTag();
        String album = cursor.getString(albumColumn);
        holder.titleView.setText(album);
        String artist = cursor.getString(artistColumn);
        holder.subtitleView.setText(artist);
        long albumId = cursor.getLong(idColumn);
        // Artwork is looked up only for ids of zero or more; a negative id or a null result both
        // lead to the default art.
        Bitmap bitmap = albumId >= 0 ? MediaUtils.getArtwork(context, albumId, true, false) : null;
        if (bitmap != null) {
            holder.thumbnailView.setImageBitmap(bitmap);
            holder.thumbnailView.getDrawable();
        } else {
            // Setting the default explicitly matters because list rows are recycled, and a reused
            // view would otherwise keep the previous album's thumbnail.
            holder.thumbnailView.setImageDrawable(this.defaultArt);
        }
    }

    @Override
    public int getCount() {
        // Throws ClassCastException if the adapter was built with any other kind of context.
        CWMusicPlayerTagBrowser browser = (CWMusicPlayerTagBrowser) mContext;
        int count = super.getCount(); 
        // The tab is hidden whenever there is at least one row and shown when the list is empty,
        // and this runs each time the list asks for the count.
        if ( count > 0 )
            browser.setTabVisible(false);
        else
            browser.setTabVisible(true);
        return count;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);

        // Caches the three child views so bindView avoids findViewById on each bind; the layout
        // must contain text1, text2 and icon, or the missing field stays null.
        AlbumItemHolder holder = new AlbumItemHolder(this);
        holder.titleView = (TextView) view.findViewById(android.R.id.text1);
        holder.subtitleView = (TextView) view.findViewById(android.R.id.text2);
        holder.thumbnailView = (ImageView) view.findViewById(android.R.id.icon);
        
        view.setTag(holder);
        return view;
    }
}
