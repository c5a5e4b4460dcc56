/*
 * Holds four widths fixed at construction and applies them, each with a wrap-content height, to
 * the folder browser's first four path buttons when run, so the work can be posted to run later.
 * Button 0 gets plain LinearLayout params, while buttons 1 to 3 get theirs from the browser's
 * makeButtonParams.
 */
package com.gardenor.musicplayer;

import android.widget.LinearLayout;

/**
 * This class sets the layout of the path button of the
 * folder browser.
 * 
 */
class FourColumnLayoutRunnable implements Runnable {
    final CWMusicPlayerFolderBrowser browser;
    /**
     * These widths go to pathButtons 0 to 3 in that order, so the array needs at least four
     * buttons.
     */
    final int firstWidth, secondWidth, thirdWidth, fourthWidth;
    
    FourColumnLayoutRunnable (
            CWMusicPlayerFolderBrowser owner,
            int first, int second, int third, int fourth) {
        browser = owner;
        firstWidth = first;
        secondWidth = second;
        thirdWidth = third;
        fourthWidth = fourth;
    }
    
    public void run () {
        browser.pathButtons[0].setLayoutParams (
            new LinearLayout.LayoutParams(firstWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
        browser.pathButtons[1].setLayoutParams (browser.makeButtonParams (
            secondWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
        browser.pathButtons[2].setLayoutParams (browser.makeButtonParams (
            thirdWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
        browser.pathButtons[3].setLayoutParams (browser.makeButtonParams (
            fourthWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
    }
}
