package com.gardenor.musicplayer;

import android.content.DialogInterface;

/**
 * This class is the listener used to abort the media scanner task.
 * 
 */
class ScanCancelListener implements DialogInterface.OnCancelListener {
    final MediaScanTask task;
    ScanCancelListener (MediaScanTask holder) { task = holder; }
    public void onCancel (DialogInterface dialog) {
        // Sets the task's cancel flag, which doInBackground checks before each track.
        task.onCancelled();
    }
}
