package com.gardenor.musicplayer;

import android.content.DialogInterface;
import android.net.Uri;

/**
 * OK of the player's delete dialog: deletes the track's file and row, then tells the player's
 * service, which leaves the track and moves on as after a delete from the browsers.
 */
class DeleteTrackListener implements DialogInterface.OnClickListener {
    final CWMusicPlayerPlayback player;
    final Uri audioUri;

    DeleteTrackListener(CWMusicPlayerPlayback player, Uri audioUri) {
        this.player = player;
        this.audioUri = audioUri;
    }

    public void onClick(DialogInterface dialog, int which) {
        MediaUtils.deleteTrack(player, audioUri, player.mPlaybackService);
    }
}
