package com.gardenor.musicplayer;

/**
 * Receives the track cursor of the category categoryId and posts the track list rebuild.
 */
class TrackLoadCallback extends CursorTask {
	final CWMusicPlayerTagBrowser browser;
	final long categoryId;

	TrackLoadCallback(CWMusicPlayerTagBrowser tagbrowser, long id) {
		browser = tagbrowser;
		categoryId = id;
	}

	@Override
	public void run() {
		browser.trackCursor = getCursor();
		browser.handler.post(new DelayedRefresh(this));
	}
}
