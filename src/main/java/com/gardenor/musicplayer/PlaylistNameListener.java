/*
 * Handles the positive button of the playlist name dialog by trimming the typed name, inserting a
 * playlist with it into the media store, and adding the given track to that new playlist.
 */
package com.gardenor.musicplayer;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

/**
 * OK of the new-playlist dialog: creates the playlist under the typed name and adds the track.
 */
class PlaylistNameListener implements DialogInterface.OnClickListener {
    final Activity activity;
    final EditText nameInput;
    final Uri audioUri;

    PlaylistNameListener(Activity activity, EditText nameInput, Uri audioUri) {
        this.activity = activity;
        this.nameInput = nameInput;
        this.audioUri = audioUri;
    }

    public void onClick(DialogInterface dialog, int which) {
        String name = nameInput.getText().toString().trim();
        // A blank or whitespace-only name closes the dialog without creating anything.
        if (name.length() == 0) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, name);
        Uri playlist = activity.getContentResolver().insert(
                MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
        // insert returns null when no row was made; otherwise the new id is the URI's last
        // segment.
        if (playlist != null) {
            MediaUtils.addToPlaylist(activity, Long.parseLong(playlist.getLastPathSegment()), name,
                    audioUri);
        }
    }
}
