package com.gardenor.musicplayer;

/**
 * Receives the first category cursor of the tag browser. The adapter setup and the state restore
 * are posted, because for songs this runs inside onCreate, before the track list exists.
 */
class InitialLoadCallback extends CursorTask {
	final CWMusicPlayerTagBrowser browser;
	final TagBrowserState savedState;

	InitialLoadCallback(CWMusicPlayerTagBrowser tagbrowser, TagBrowserState state) {
		browser = tagbrowser;
		savedState = state;
	}

	@Override
	public void run() {
		browser.categoryCursor = getCursor();
		browser.handler.post(new RefreshTask(this));
	}
}
