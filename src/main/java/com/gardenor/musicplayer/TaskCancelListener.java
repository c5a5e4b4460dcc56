package com.gardenor.musicplayer;

import android.content.DialogInterface;

/**
 * This class is the listener used to abort the database repair task.
 * 
 */
class TaskCancelListener implements DialogInterface.OnCancelListener {
    final DatabaseRepairTask task;
    TaskCancelListener (DatabaseRepairTask holder) { task = holder; }
    public void onCancel (DialogInterface dialog) {
        // Sets the task's cancel flag, which doInBackground checks before each entry.
        task.onCancelled();
    }
}
