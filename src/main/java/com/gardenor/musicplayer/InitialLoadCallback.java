package com.gardenor.musicplayer;

/**
 * Receives the first category cursor of the tag browser. The adapter setup and the state restore
 * are posted, because for songs this runs inside onCreate, before the track list exists.
 */
class InitialLoadCallback extends CursorTask {
	final CWMusicPlayerTagBrowser host;
	final TagBrowserState savedState;

	InitialLoadCallback(CWMusicPlayerTagBrowser browser, TagBrowserState state) {
		host = browser;
		savedState = state;
	}

	@Override
	public void run() {
		host.categoryCursor = getCursor();
		host.handler.post(new RefreshTask(this));
	}
}
