/*
 * Confirms deletion of one favorite: the positive button dismisses the dialog and deletes the
 * favorite whose id the browser holds, the negative button cancels, and other buttons do nothing.
 */
package com.gardenor.musicplayer;

import android.content.DialogInterface;

// Listener to handle favorite delete dialog result
class FavoriteDialogListener implements DialogInterface.OnClickListener{
    final CWMusicPlayerFavoriteBrowser browser;

    FavoriteDialogListener(CWMusicPlayerFavoriteBrowser browser) {
        this.browser = browser;
    }

    @Override
    public void onClick (DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                dialog.dismiss();
                // contextItemId is read at click time, not when the listener is built, so it must
                // still hold the chosen item when the user confirms.
                browser.tabHost.deleteFavorite(browser.contextItemId);
                break;
                
            case DialogInterface.BUTTON_NEGATIVE:
                dialog.cancel();
                break;
        }
    }
}
