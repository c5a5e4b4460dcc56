package com.gardenor.musicplayer;

import android.content.DialogInterface;

/**
 * This class is the listener for the database repair task cancellation button.
 * 
 */
class TaskCancelButtonListener implements DialogInterface.OnClickListener {
    final DatabaseRepairTask task;
    TaskCancelButtonListener (DatabaseRepairTask holder) { task = holder; }
    public void onClick (DialogInterface dialog, int button) {
        // Cancelling the dialog fires TaskCancelListener, which stops the task.
        dialog.cancel();
    }
}
