package com.gardenor.musicplayer;

import android.content.DialogInterface;

/**
 * This class implements the listener that shuts down
 * the browser when the dialog is cancelled.
 * 
 */
class BrowserFinishCancelListener  implements DialogInterface.OnCancelListener {
    final CWMusicPlayerMatrixBrowser browser;

    BrowserFinishCancelListener (CWMusicPlayerMatrixBrowser owner) { browser = owner; }

    /**
     * Any cancel of this dialog closes the browser activity.
     */
    public void onCancel (DialogInterface dialog) {
        browser.finish ();
    }
}
