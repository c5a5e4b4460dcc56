package com.gardenor.musicplayer;

import android.widget.AbsListView;

/**
 * When the category list stops scrolling, its first visible position becomes pending for the
 * scroll tick.
 */
class ListScrollListener implements AbsListView.OnScrollListener {
	final CWMusicPlayerTagBrowser browser;

	ListScrollListener(CWMusicPlayerTagBrowser tagbrowser) {
		browser = tagbrowser;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE) {
			browser.pendingPosition = view.getFirstVisiblePosition();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
