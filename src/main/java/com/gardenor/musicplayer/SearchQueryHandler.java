/*
 * Receives the cursor from an asynchronous content query and passes it to the search result
 * fragment's adapter.
 */
package com.gardenor.musicplayer;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

class SearchQueryHandler extends AsyncQueryHandler {
	final SearchResultFragment fragment;

    SearchQueryHandler(SearchResultFragment resultFragment, ContentResolver resolver) {
    	super(resolver);
    	fragment = resultFragment;
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor)
    {
        // token and cookie are ignored, so every query finished here feeds the same adapter.
        fragment.adapter.changeCursor(cursor);
    }
}
