/*
 * Routes a click on the add-to-playlist dialog's list, adding the audio item to the playlist at
 * the clicked index or, past the end, making a new playlist for it.
 */
package com.gardenor.musicplayer;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;

/**
 * A playlist chosen in the add-to-playlist list; the item after the playlists creates a new one.
 */
class PlaylistPickListener implements DialogInterface.OnClickListener {
    final Activity activity;
    final long[] playlistIds;
    final String[] playlistNames;
    final Uri audioUri;

    PlaylistPickListener(Activity activity, long[] playlistIds, String[] playlistNames,
            Uri audioUri) {
        this.activity = activity;
        this.playlistIds = playlistIds;
        this.playlistNames = playlistNames;
        this.audioUri = audioUri;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Index and arrays share dialog order: with ids {4, 9}, which 1 adds to playlist 9, and
        // which 2 or higher creates one.
        if (which < playlistIds.length) {
            MediaUtils.addToPlaylist(activity, playlistIds[which], playlistNames[which], audioUri);
        } else {
            MediaUtils.createPlaylist(activity, audioUri);
        }
    }
}
