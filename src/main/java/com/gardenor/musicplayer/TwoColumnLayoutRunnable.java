/*
 * Stores two widths and, when run, applies them with a wrap-content height to the folder browser's
 * path buttons 0 and 1. Button 0 gets plain LinearLayout params and button 1 gets params from
 * makeButtonParams.
 */
package com.gardenor.musicplayer;

import android.widget.LinearLayout;

/**
 * This class sets the layout of the path button of the
 * folder browser.
 * 
 */
class TwoColumnLayoutRunnable implements Runnable {
    final CWMusicPlayerFolderBrowser browser;
    final int firstWidth, secondWidth;
    
    TwoColumnLayoutRunnable (CWMusicPlayerFolderBrowser owner, int first, int second) {
        browser = owner;
        firstWidth = first;
        secondWidth = second;
    }
    
    public void run () {
        browser.pathButtons[0].setLayoutParams (
            new LinearLayout.LayoutParams(firstWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
        browser.pathButtons[1].setLayoutParams (browser.makeButtonParams (
            secondWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

}
