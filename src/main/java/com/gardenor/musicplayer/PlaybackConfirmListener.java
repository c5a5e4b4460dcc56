package com.gardenor.musicplayer;

import android.content.DialogInterface;

/**
 * This class is a dialog listener that handles the user's answer to a playback
 * confirmation. 
 * 
 */
class PlaybackConfirmListener implements DialogInterface.OnClickListener {
    final CWMusicPlayerPlayback playback;
    
    PlaybackConfirmListener (CWMusicPlayerPlayback instance) { playback = instance; }
    
    /**
     * This method is called when the user has selected an answer for the
     * playback confirmation dialog.
     * 
     * @param dialog the active dialog.
     * @param button the button clicked by the user.
     */
    public void onClick (DialogInterface dialog, int button) {
        switch(button) {
            case DialogInterface.BUTTON_POSITIVE: {
                dialog.dismiss ();
                playback.cancelNotification(true);
                break;
            }
            case DialogInterface.BUTTON_NEGATIVE:
                dialog.cancel();
                break;
        }
    }
}
