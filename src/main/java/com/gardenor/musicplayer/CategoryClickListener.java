package com.gardenor.musicplayer;

import android.view.View;
import android.widget.AdapterView;

/**
 * A click on a category row opens its tracks.
 */
class CategoryClickListener implements AdapterView.OnItemClickListener {
	final CWMusicPlayerTagBrowser browser;

	CategoryClickListener(CWMusicPlayerTagBrowser tagbrowser) {
		browser = tagbrowser;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		browser.showTracks(id);
	}
}
