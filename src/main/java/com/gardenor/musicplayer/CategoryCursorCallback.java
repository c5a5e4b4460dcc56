package com.gardenor.musicplayer;

/**
 * Runs after CategoryReloadCallback and reloads the tracks of the current category too. It
 * replaces the handler's callbacks, which is safe only as the last callback of a result.
 */
class CategoryCursorCallback extends CursorTask {
	final CWMusicPlayerTagBrowser browser;

	CategoryCursorCallback(CWMusicPlayerTagBrowser tagbrowser) {
		browser = tagbrowser;
	}

	@Override
	public void run() {
		browser.queryHandler.setCallback(new TrackReloadCallback(browser));
		browser.queryCursor(browser.categoryKind, browser.currentCategoryId, browser.queryHandler);
	}
}
