/*
 * Turns a fling on the tag browser into navigation. When SwipeDetector reports direction 3, it
 * shows the categories for currentCategoryId, unless categoryKind is 1, and consumes the gesture.
 * It passes on any other direction.
 */
package com.gardenor.musicplayer;

import android.view.GestureDetector;
import android.view.MotionEvent;

class TagBrowserGestureListener extends GestureDetector.SimpleOnGestureListener {
	final CWMusicPlayerTagBrowser browser;

	TagBrowserGestureListener(CWMusicPlayerTagBrowser browser) {
		this.browser = browser;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		boolean wasFling = false;

		switch (SwipeDetector.swipeDirection(e1, e2, velocityX, velocityY)) {
			case 3:
				if (browser.categoryKind != 1)
					browser.showCategories(browser.currentCategoryId);
				wasFling = true;
				break;
		}

		return wasFling;
	}
}
