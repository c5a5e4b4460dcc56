/*
 * Runs a search with the activity's current query text whenever any message reaches this handler;
 * the message contents are ignored.
 */
package com.gardenor.musicplayer;

import android.os.Handler;
import android.os.Message;

/**
 * The handler that handles the search query input events.
 * 
 */
class SearchHandler extends Handler {

    final CWSearchableActivity activity;
    
    SearchHandler (CWSearchableActivity activity) {
        this.activity = activity;
    }
    
    /**
     * @see android.os.Handler#handleMessage(android.os.Message)
     */
    @Override
    public void handleMessage (Message msg) {
        // No search runs while queryInput is null.
        if(activity.queryInput != null) {
            activity.runSearch (activity.queryInput.getQuery(), null);
        }
    }
}
