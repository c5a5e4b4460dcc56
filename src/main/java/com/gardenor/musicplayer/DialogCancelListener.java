package com.gardenor.musicplayer;

import android.content.DialogInterface;

/**
 * This class implements the listener when the popup dialog is cancelled.
 * 
 */
class DialogCancelListener implements DialogInterface.OnCancelListener {
    final CWMusicPlayerPlayback playback;

    DialogCancelListener (CWMusicPlayerPlayback owner) { playback = owner; }

    public void onCancel (DialogInterface dialog) {
        // Declining the popup clears its notification and tells the service the answer.
        playback.cancelNotification(false);
    }
}
