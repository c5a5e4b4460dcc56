/*
 * Sets fixed widths on the tag browser's first two header buttons, using the widths captured at
 * construction. The icon button gets plain LinearLayout params, while the title button's params
 * come from the browser's createHeaderLayoutParams.
 */
package com.gardenor.musicplayer;

import android.widget.LinearLayout;

/**
 * Lays out the tag browser's icon and title buttons, posted by updateHeader.
 */
class ExpandHeaderRunnable implements Runnable {
    final CWMusicPlayerTagBrowser browser;
    final int iconWidth, titleWidth;

    ExpandHeaderRunnable (CWMusicPlayerTagBrowser owner, int iconButtonWidth, int titleButtonWidth) {
        browser = owner;
        iconWidth = iconButtonWidth;
        titleWidth = titleButtonWidth;
    }

    public void run () {
        browser.headerButtons[0].setLayoutParams (
            new LinearLayout.LayoutParams(iconWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
        // headerButtons must hold at least two buttons by the time this runs.
        browser.headerButtons[1].setLayoutParams (browser.createHeaderLayoutParams (
            titleWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
    }
}
