/*
 * Responds to the two dialog buttons by dismissing or cancelling the dialog; any other button
 * value, such as neutral, matches no case and leaves the dialog as it is.
 */
package com.gardenor.musicplayer;

import android.content.DialogInterface;

// Listener for the delete-all favorites dialog; confirming deletes with id -1
class FavoriteDeleteAllDialogListener implements DialogInterface.OnClickListener {
    final CWMusicPlayerFavoriteBrowser browser;

    FavoriteDeleteAllDialogListener(CWMusicPlayerFavoriteBrowser browser) {
        this.browser = browser;
    }

    @Override
    public void onClick (DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                dialog.dismiss();
                // The call goes through the browser's tabHost field, so tabHost must be set before
                // this dialog can be confirmed.
                browser.tabHost.deleteFavorite(-1L);
                break;
                
            case DialogInterface.BUTTON_NEGATIVE:
                dialog.cancel();
                break;
        }
    }
}
