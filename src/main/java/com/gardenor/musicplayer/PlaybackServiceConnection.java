package com.gardenor.musicplayer;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * This class is a connection listener wrapper that
 * monitors the connection to the player service.
 * 
 */
class PlaybackServiceConnection implements ServiceConnection {
    final CWMusicPlayerPlayback playback;

    PlaybackServiceConnection (CWMusicPlayerPlayback owner) {
        playback = owner;
    }

    /**
     * A result from the browser (1) plays the chosen list; otherwise the service's state is read.
     * An incoming file or search hit comes after that read, so the list it chooses is the one
     * played. The modes are then pushed to the service and drawn, and a pending popup is shown.
     */
    public void onServiceConnected (ComponentName name, IBinder binder) {
        playback.mPlaybackService =
            ICWMusicPlayerPlaybackServiceStub.asInterface (binder);
        switch(playback.mActivityResult) {
            case 1:
                playback.playDefault();
                break;
            default:
                playback.refreshState();
                break;
        }
        playback.mActivityResult = 0;
        playback.handleIntentData();
        playback.toggleRepeat(false);
        playback.toggleShuffle(false);
        playback.toggleLoopMode(false);
        playback.adjustEffect(false);
        playback.handleABButton(false);
        playback.refreshTrackInfo();
        String message = playback.getPopupMessage();
        if (message != null) {
            playback.showMessage(message, true);
        }
    }

    public void onServiceDisconnected (ComponentName name) {
        playback.mPlaybackService = null;
    }
}
