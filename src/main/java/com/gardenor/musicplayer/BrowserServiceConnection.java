package com.gardenor.musicplayer;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * This class is a connection listener wrapper that
 * monitors the connection to the player service.
 * 
 */
class BrowserServiceConnection implements ServiceConnection {
    final CWMusicPlayerMatrixBrowser browser;

    BrowserServiceConnection (CWMusicPlayerMatrixBrowser owner) {
        browser = owner;
    }

    /**
     * Stores the service interface, then acts on resultState: 0 and 2 reload the category and
     * refresh, 1 calls showErrorOrRefresh, and other values do nothing.
     */
    public void onServiceConnected (ComponentName name, IBinder binder) {
        browser.playbackService =
            ICWMusicPlayerPlaybackServiceStub.asInterface (binder);
        switch(browser.resultState) {
            case 0: {
                browser.loadCategory ();
                browser.refreshState();
                break;
            }
            case 1: {
                browser.showErrorOrRefresh ();
                break;
            }
            case 2: {
                browser.loadCategory ();
                browser.refreshState();
                break;
            }
        }
        // Reset so that a later connection does not repeat the same action.
        browser.resultState = 0;
        String message = browser.getPopupMessage ();
        // A null popup message shows nothing.
        if (message != null) {
            browser.showMessage (message, true);
        }
    }

    public void onServiceDisconnected (ComponentName name) {
        //
        // Release the interface to the service when
        // disconnected.
        //
        browser.playbackService = null;
    }
}
