package com.gardenor.musicplayer;

import android.view.View;
import android.widget.AdapterView;

/**
 * This class implements the listener for a tap on a track of the
 * album opened in the cover flow.
 * 
 */
class ItemClickListener implements AdapterView.OnItemClickListener {
    final CWMusicPlayerMatrixBrowser browser;

    ItemClickListener (CWMusicPlayerMatrixBrowser owner) { browser = owner; }

    /**
     * Plays the open album (category kind 2, named by its id in decimal) from the tapped track;
     * the row id is the track's audio id.
     */
    public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
        browser.categoryKind = 2;
        browser.categoryName = Long.toString(browser.coverFlowRenderer.getCurrentAlbumId());
        browser.categoryId = id;
        browser.showErrorOrRefresh();
    }
}
