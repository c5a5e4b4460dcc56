package com.gardenor.musicplayer;

import android.content.DialogInterface;

/**
 * This class implements the listener that handles the user's
 * answer to a dialog. 
 * 
 */
class BrowserDialogClickListener implements DialogInterface.OnClickListener {
    final CWMusicPlayerMatrixBrowser browser;

    BrowserDialogClickListener (CWMusicPlayerMatrixBrowser owner) { browser = owner; }

    public void onClick (DialogInterface dialog, int button) {
        switch(button) {
            case DialogInterface.BUTTON_POSITIVE:
            {
                dialog.dismiss ();
                // messageKind picks the positive action: 0 cancelNotification(true), 1 the next
                // key, 2 the previous key, 3 (MESSAGE_EXT_ERROR) refreshAll. Other kinds only dismiss.
                switch(browser.messageKind) {
                    case 0: {
                        browser.cancelNotification(true);
                        break;
                    }
                    case 1: {
                        browser.pressNextKey();
                        break;
                    }
                    case 2: {
                        browser.pressPreviousKey();
                        break;
                    }
                    case CWMusicPlayerMatrixBrowser.MESSAGE_EXT_ERROR: {
                        browser.refreshAll ();
                        break;
                    }
                }
                break;
            }
            case DialogInterface.BUTTON_NEGATIVE: {
                // cancel() rather than dismiss(), so the dialog's cancel listener runs.
                dialog.cancel();
                break;
            }
        }
    }
}
