package com.gardenor.musicplayer;

import android.media.MediaPlayer;

/**
 * This class implements the listener called when the track being
 * played comes to an end.
 * 
 */
class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    final ManagedMediaPlayer player;

    /**
     * Construct the listener for a given player.
     *
     * @param p the player.
     */
    PlaybackCompletionListener (ManagedMediaPlayer p) { player = p; }

    /**
     * Called when the playback reaches the end of track.
     *
     * @param mediaPlayer the player instance.
     */
    public void onCompletion (MediaPlayer mediaPlayer) {
        // Mutes the player first, then hands the event to the player's own completion listener.
        player.muteVolume ();
        player.completionListener.onCompletion (mediaPlayer);
    }
}
