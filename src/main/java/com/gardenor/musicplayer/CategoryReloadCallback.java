package com.gardenor.musicplayer;

/**
 * Swaps a reloaded category cursor into the category list.
 */
class CategoryReloadCallback extends CursorTask {
	final CWMusicPlayerTagBrowser browser;

	CategoryReloadCallback(CWMusicPlayerTagBrowser tagbrowser) {
		browser = tagbrowser;
	}

	@Override
	public void run() {
		browser.categoryCursor = getCursor();
		browser.refreshCategoryCursor();
	}
}
