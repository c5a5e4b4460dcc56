package com.gardenor.musicplayer;

/**
 * Swaps a reloaded track cursor into the track list.
 */
class TrackReloadCallback extends CursorTask {
	final CWMusicPlayerTagBrowser browser;

	TrackReloadCallback(CWMusicPlayerTagBrowser tagbrowser) {
		browser = tagbrowser;
	}

	@Override
	public void run() {
		browser.trackCursor = getCursor();
		browser.refreshTrackCursor();
	}
}
