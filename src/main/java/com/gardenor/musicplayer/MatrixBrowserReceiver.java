/*
 * Routes the playback service's broadcasts to the cover-flow browser by action string. Track
 * changes and screen-on reload the category and refresh the state, stop, pause and resume switch
 * the play icon, popups are shown with their message and confirm flag, and media-scan start and
 * finish show or hide the info dialog. Any other action is ignored.
 */
package com.gardenor.musicplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The cover-flow browser's receiver for the service's broadcasts.
 */
/* package */ class MatrixBrowserReceiver extends BroadcastReceiver {

    final CWMusicPlayerMatrixBrowser browser;

    /* package */ MatrixBrowserReceiver(CWMusicPlayerMatrixBrowser activity) {
        browser = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("com.gardenor.musicplayer.meta_changed")
                || action.equals("com.gardenor.musicplayer.screen_on")) {
            // Both read the service, which may not be bound yet.
            if (browser.playbackService != null) {
                browser.loadCategory();
                browser.refreshState();
            }
        } else if (action.equals("com.gardenor.musicplayer.playstate_stop")
                || action.equals("com.gardenor.musicplayer.playstate_pause")) {
            // Stop and pause both show icon 1, while resume shows icon 0.
            browser.updatePlayIcon(1);
        } else if (action.equals("com.gardenor.musicplayer.playstate_resume")) {
            browser.updatePlayIcon(0);
        } else if (action.equals("com.gardenor.musicplayer.show_popup")) {
            String message = intent.getStringExtra("popup_message");
            // Without the extra, no confirmation is asked for, and a missing message is passed on
            // as null.
            boolean needConfirm = intent.getBooleanExtra("popup_need_confirm", false);
            browser.showMessage(message, needConfirm);
        } else if (action.equals("com.gardenor.musicplayer.mediascan_started")) {
            // The info dialog stays visible until the scan-finished broadcast arrives.
            browser.setInfoDialogVisible(true);
        } else if (action.equals("com.gardenor.musicplayer.mediascan_finished")) {
            browser.setInfoDialogVisible(false);
        }
    }
}
