package com.gardenor.musicplayer;

import android.os.Handler;
import android.os.Message;

/**
 * The tag browser's scroll tick: message 0 comes every 250 ms while the category list shows. A
 * pending position is handed to the browser's deferred task once.
 */
class ScrollHandler extends Handler {
	final CWMusicPlayerTagBrowser browser;

	ScrollHandler(CWMusicPlayerTagBrowser tagbrowser) {
		super();
		browser = tagbrowser;
	}

	@Override
	public void handleMessage(Message message) {
		if (browser.pendingPosition >= 0) {
			browser.pendingPosition = -1;
			browser.deferredTask.run();
		}
		sendEmptyMessageDelayed(0, 250L);
	}
}
