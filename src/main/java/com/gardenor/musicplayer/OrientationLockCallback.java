package com.gardenor.musicplayer;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.Display;
import android.view.Surface;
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
        // Keeps the display as it is turned: a quarter turn either way is landscape, and any other
        // rotation portrait.
        int rotation = display.getOrientation ();
        if (rotation == Surface.ROTATION_90) {
            host.setRequestedOrientation (
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (rotation == Surface.ROTATION_270) {
            host.setRequestedOrientation (
                ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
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
