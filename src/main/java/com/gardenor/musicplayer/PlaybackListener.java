package com.gardenor.musicplayer;

/**
 * Callbacks of a browser tab: the id of the playing track or favorite changed, or the list must
 * be reloaded.
 */
public interface PlaybackListener {
    void onPlayingIdChanged (long playingId);
    void onStateChanged ();
}
