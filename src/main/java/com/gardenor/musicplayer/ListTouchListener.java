package com.gardenor.musicplayer;

import android.view.MotionEvent;
import android.view.View;

/**
 * A touch on the category list drops the pending position, so the rows are not redrawn under the
 * finger. The touch itself goes on to the list.
 */
class ListTouchListener implements View.OnTouchListener {
	final CWMusicPlayerTagBrowser browser;

	ListTouchListener(CWMusicPlayerTagBrowser tagbrowser) {
		browser = tagbrowser;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		browser.pendingPosition = -1;
		return false;
	}
}
