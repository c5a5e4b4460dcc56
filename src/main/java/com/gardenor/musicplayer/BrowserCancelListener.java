package com.gardenor.musicplayer;

import android.content.DialogInterface;

/**
 * This class implements the listener when the dialog is cancelled.
 * 
 */
class BrowserCancelListener  implements DialogInterface.OnCancelListener {
    final CWMusicPlayerMatrixBrowser browser;

    BrowserCancelListener (CWMusicPlayerMatrixBrowser owner) { browser = owner; }

    public void onCancel (DialogInterface dialog) {
        browser.cancelNotification(false);
        // Only MESSAGE_EXT_ERROR reloads the category after the notification is cancelled.
        switch(browser.messageKind) {
            case CWMusicPlayerMatrixBrowser.MESSAGE_EXT_ERROR:
                browser.loadCategory ();
                break;
        }
    }
}
