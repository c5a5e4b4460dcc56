package com.gardenor.musicplayer;

/**
 * Redraws the category rows once the list has come to rest.
 */
class DeferredTaskRunnable implements Runnable {
	final CWMusicPlayerTagBrowser browser;

	DeferredTaskRunnable(CWMusicPlayerTagBrowser tagbrowser) {
		browser = tagbrowser;
	}

	@Override
	public void run() {
		browser.categoryListView.invalidateViews();
	}
}
