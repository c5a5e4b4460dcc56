package com.gardenor.musicplayer;

/**
 * The tag browser's deferred task: once the category list has come to rest, its rows are redrawn
 * on the UI thread.
 */
class DeferredTaskRunnable implements Runnable {
	final CWMusicPlayerTagBrowser parent;

	DeferredTaskRunnable(CWMusicPlayerTagBrowser browser) {
		parent = browser;
	}

	@Override
	public void run() {
		parent.runOnUiThread(new NotifyInvalidateTask(this));
	}
}
