package com.gardenor.musicplayer;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;

/**
 * OK of the delete dialog: deletes the track's file and row.
 */
class DeleteTrackListener implements DialogInterface.OnClickListener {
    final Context context;
    final Uri audioUri;

    DeleteTrackListener(Context context, Uri audioUri) {
        this.context = context;
        this.audioUri = audioUri;
    }

    public void onClick(DialogInterface dialog, int which) {
        MediaUtils.deleteTrack(context, audioUri);
    }
}
