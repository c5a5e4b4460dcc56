package com.gardenor.musicplayer;

/**
 * Receives the track cursor of the category selectedId and posts the track list rebuild.
 */
class TagBrowserRef extends CursorTask {
	final CWMusicPlayerTagBrowser browser;
	final long selectedId;

	TagBrowserRef(CWMusicPlayerTagBrowser tagbrowser, long categoryId) {
		browser = tagbrowser;
		selectedId = categoryId;
	}

	@Override
	public void run() {
		browser.trackCursor = getCursor();
		browser.handler.post(new DelayedRefresh(this));
	}
}
