package com.gardenor.musicplayer;

/**
 * Runs after CategoryReloadCallback and reloads the tracks of the category last opened, if any.
 * It replaces the handler's callbacks, which is safe only as the last callback of a result.
 */
class CategoryCursorCallback extends CursorTask {
	final CWMusicPlayerTagBrowser browser;

	CategoryCursorCallback(CWMusicPlayerTagBrowser tagbrowser) {
		browser = tagbrowser;
	}

	@Override
	public void run() {
		if (browser.currentCategoryId >= 0) {
			browser.queryHandler.setCallback(new TrackReloadCallback(browser));
			browser.queryCursor(browser.categoryKind, browser.currentCategoryId, browser.queryHandler);
		}
	}
}
