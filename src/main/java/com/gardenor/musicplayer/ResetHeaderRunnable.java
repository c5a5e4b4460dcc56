package com.gardenor.musicplayer;

import android.widget.LinearLayout;

/**
 * Gives the tag browser's icon button the full header width, posted by updateHeader.
 */
class ResetHeaderRunnable implements Runnable {
    final CWMusicPlayerTagBrowser browser;
    final int width;

    ResetHeaderRunnable (CWMusicPlayerTagBrowser owner, int fullWidth) {
        browser = owner;
        width = fullWidth;
    }

    public void run () {
        browser.headerButtons[0].setLayoutParams (
            new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
    }
}
