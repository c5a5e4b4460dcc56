package com.gardenor.musicplayer;

import android.content.DialogInterface;

/**
 * This class is the listener for the media scanner task cancellation button.
 * 
 */
class ScanCancelButtonListener implements DialogInterface.OnClickListener {
    final MediaScanTask task;
    ScanCancelButtonListener (MediaScanTask holder) { task = holder; }
    public void onClick (DialogInterface dialog, int button) {
        // Cancelling the dialog fires ScanCancelListener, which stops the scan.
        dialog.cancel();
    }
}
