package com.gardenor.musicplayer;

import android.view.MotionEvent;
import android.view.View;

/**
 * Hands the track list's touches to the browser's gesture detector, which turns a right swipe
 * into the way back to the categories.
 */
class TrackTouchListener implements View.OnTouchListener {
	final CWMusicPlayerTagBrowser browser;

	TrackTouchListener(CWMusicPlayerTagBrowser tagbrowser) {
		browser = tagbrowser;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return browser.gestureDetector.onTouchEvent(event);
	}
}
