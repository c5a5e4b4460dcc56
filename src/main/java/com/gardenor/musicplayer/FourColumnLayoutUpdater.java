/*
 * Stores four widths when built and, when run, sets them as the widths of the folder browser's
 * path buttons 0 to 3, each with a wrap-content height. Button 0 uses plain LinearLayout params
 * and the other three use params built by the browser's makeButtonParams.
 */
package com.gardenor.musicplayer;

import android.widget.LinearLayout;

/**
 * This class updates the layout of the path buttons.
 * 
 */
class FourColumnLayoutUpdater implements Runnable {
    final CWMusicPlayerFolderBrowser browser;
    final int firstWidth, secondWidth, thirdWidth, fourthWidth;

    FourColumnLayoutUpdater (CWMusicPlayerFolderBrowser owner,
            int first, int second, int third, int fourth) {
        browser = owner;
        firstWidth = first;
        secondWidth = second;
        thirdWidth = third;
        fourthWidth = fourth;
    }

    public void run () {
        browser.pathButtons[0].setLayoutParams (new LinearLayout.LayoutParams(
            firstWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
        browser.pathButtons[1].setLayoutParams (browser.makeButtonParams (
            secondWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
        browser.pathButtons[2].setLayoutParams (browser.makeButtonParams (
            thirdWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
        browser.pathButtons[3].setLayoutParams (browser.makeButtonParams (
            fourthWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
    }
}
