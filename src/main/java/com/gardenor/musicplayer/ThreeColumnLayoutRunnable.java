/*
 * Stores three widths and, when run, applies them with a wrap-content height to the folder
 * browser's path buttons 0 to 2, so the work can be posted to run later. Button 0 gets plain
 * LinearLayout params, and buttons 1 and 2 get params from makeButtonParams.
 */
package com.gardenor.musicplayer;

import android.widget.LinearLayout;

/**
 * This class sets the layout of the path button of the
 * folder browser.
 * 
 */
class ThreeColumnLayoutRunnable implements Runnable {
    final CWMusicPlayerFolderBrowser browser;
    final int firstWidth, secondWidth, thirdWidth;
    
    ThreeColumnLayoutRunnable (
            CWMusicPlayerFolderBrowser owner,
            int first, int second, int third) {
        browser = owner;
        firstWidth = first;
        secondWidth = second;
        thirdWidth = third;
    }
    
    public void run () {
        browser.pathButtons[0].setLayoutParams (
            new LinearLayout.LayoutParams(firstWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
        browser.pathButtons[1].setLayoutParams (browser.makeButtonParams (
            secondWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
        browser.pathButtons[2].setLayoutParams (browser.makeButtonParams (
            thirdWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

}
