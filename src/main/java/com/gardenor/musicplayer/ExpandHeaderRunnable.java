package com.gardenor.musicplayer;

import android.widget.LinearLayout;

/**
 * Lays out the tag browser's icon and title buttons, posted by updateHeader.
 */
class ExpandHeaderRunnable implements Runnable {
    final CWMusicPlayerTagBrowser browser;
    final int firstWidth, secondWidth;

    ExpandHeaderRunnable (CWMusicPlayerTagBrowser owner, int first, int second) {
        browser = owner;
        firstWidth = first;
        secondWidth = second;
    }

    public void run () {
        browser.headerButtons[0].setLayoutParams (
            new LinearLayout.LayoutParams(firstWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
        browser.headerButtons[1].setLayoutParams (browser.createHeaderLayoutParams (
            secondWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
    }
}
