package com.gardenor.musicplayer;

/**
 * Callbacks for playback position updates and playback state changes.
 */
public interface PlaybackListener {
    void onPositionUpdated (long position);
    void onStateChanged ();
}
