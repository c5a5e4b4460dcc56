/*
 * Handles the answer to the folder browser's confirmation dialog: positive removes the entry at
 * the browser's contextItemId from the tab host and refreshes its views, negative cancels the
 * dialog.
 */
package com.gardenor.musicplayer;

import android.content.DialogInterface;

/**
 * Browser dialog listener.
 * 
 */
class FolderBrowserDialogListener implements DialogInterface.OnClickListener {
    final CWMusicPlayerFolderBrowser browser;

    FolderBrowserDialogListener (CWMusicPlayerFolderBrowser owner) { browser = owner; }

    public void onClick (DialogInterface dialog, int button) {
        switch(button) {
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
