package com.gardenor.musicplayer;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

class TrackQueryHandler extends AsyncQueryHandler {
	final TrackListFragment fragment;

    TrackQueryHandler(TrackListFragment listfragment, ContentResolver contentresolver) {
    	super(contentresolver);
    	fragment = listfragment;
    }

    /**
     * Passes each finished cursor to the fragment's adapter, whatever token or cookie the query
     * used.
     */
    @Override
    protected void onQueryComplete(int i, Object obj, Cursor cursor)
    {
        fragment.adapter.changeCursor(cursor);
    }
}
