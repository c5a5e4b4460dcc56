package com.gardenor.musicplayer;

/**
 * The tag browser's deferred task: once the category list has come to rest, its rows are redrawn
 * on the UI thread.
 */
class DeferredTaskRunnable implements Runnable {
	final CWMusicPlayerTagBrowser browser;

	DeferredTaskRunnable(CWMusicPlayerTagBrowser tagbrowser) {
		browser = tagbrowser;
	}

	@Override
	public void run() {
		browser.runOnUiThread(new NotifyInvalidateTask(this));
	}
}
