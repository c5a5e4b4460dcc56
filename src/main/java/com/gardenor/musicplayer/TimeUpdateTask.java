/*
 * Calls updateTime on the time picker dialog with fixed arguments and ignores any exception that
 * call throws.
 */
package com.gardenor.musicplayer;

class TimeUpdateTask implements Runnable {
    final CWTimePickerDialog dialog;

    TimeUpdateTask(CWTimePickerDialog timePickerDialog) {
        super();
        dialog = timePickerDialog;
    }

    @Override
    public void run() {
        try
        {
            dialog.updateTime(2, 0);
            return;
        }
        catch(Exception exception)
        {
            return;
        }
    }
}
