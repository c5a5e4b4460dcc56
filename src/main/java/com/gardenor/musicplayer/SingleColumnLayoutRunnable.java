package com.gardenor.musicplayer;

import android.widget.LinearLayout;

/**
 * This class sets the layout of the path button of the
 * folder browser.
 * 
 */
class SingleColumnLayoutRunnable implements Runnable {
    final CWMusicPlayerFolderBrowser browser;
    final int width;
    
    SingleColumnLayoutRunnable (CWMusicPlayerFolderBrowser owner, int w) {
        browser = owner;
        width = w;
    }
    
    /**
     * Sets only the first path button's width, and its height wraps the content. pathButtons needs
     * at least one element.
     */
    public void run () {
        browser.pathButtons[0].setLayoutParams (
            new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

}
