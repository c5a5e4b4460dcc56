package com.gardenor.musicplayer;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.Display;
import android.view.WindowManager;

/**
 * This class is the listener that locks and unlocks the orientation of the
 * activity.
 * 
 */
class OrientationLockCallback implements StateChangeListener {
    final CWMusicPlayerBrowserTabHost host;

    OrientationLockCallback (CWMusicPlayerBrowserTabHost activity) {
        host = activity;
    }

    /**
     * Lock the orientation.
     */
    public void onStart () {
        Display display = ((WindowManager) host.getApplicationContext().getSystemService(
            Context.WINDOW_SERVICE)).getDefaultDisplay ();
        // Requests landscape when the display reports the portrait value, and portrait otherwise.
        if (display.getOrientation () == Configuration.ORIENTATION_PORTRAIT) {
            host.setRequestedOrientation (
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            host.setRequestedOrientation (
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Unlock the orientation and update the UI.
     */
    public void onStop () {
        // Lets the system choose the orientation again, then refreshes the views once the task has
        // finished.
        host.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        host.refreshViews();
    }
}
