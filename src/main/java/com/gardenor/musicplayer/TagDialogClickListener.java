package com.gardenor.musicplayer;

import android.content.DialogInterface;

/**
 * The tag browser's delete dialog listener.
 */
class TagDialogClickListener implements DialogInterface.OnClickListener {
    final CWMusicPlayerTagBrowser browser;

    TagDialogClickListener (CWMusicPlayerTagBrowser owner) { browser = owner; }

    public void onClick (DialogInterface dialog, int button) {
        switch(button) {
            // A positive answer removes the track at contextItemId and refreshes the views. A
            // negative answer cancels, and other buttons are ignored.
            case DialogInterface.BUTTON_POSITIVE: {
                dialog.dismiss ();
                browser.tabHost.removeEntry (browser.contextItemId);
                browser.tabHost.refreshViews ();
                break;
            }
            case DialogInterface.BUTTON_NEGATIVE:
                dialog.cancel();
                break;
        }
    }
}
