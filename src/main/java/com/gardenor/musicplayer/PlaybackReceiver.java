/*
 * Routes broadcast actions from the player to the playback activity, comparing the intent action
 * with a fixed set of action strings and calling the matching update. Metadata and screen-on
 * events refresh track info and media status, and also the state unless in embedded mode.
 * Media-opened resets A-B repeat and reloads duration and progress from the bound service.
 * Play-state actions map onto setPlayState codes, and scan events pass their own action string to
 * updateMediaStatus. Actions outside the set are ignored.
 */
package com.gardenor.musicplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.view.View;

/* package */ class PlaybackReceiver extends BroadcastReceiver {

    final CWMusicPlayerPlayback playback;

    /* package */ PlaybackReceiver(CWMusicPlayerPlayback activity) {
        playback = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Every intent must carry an action, since equals is called on it.
        if (action.equals("com.gardenor.musicplayer.meta_changed")) {
            // Only the state refresh is skipped in embedded mode; track info and media status are
            // refreshed either way.
            if (!playback.mEmbeddedMode) {
                playback.refreshState();
            }
            playback.refreshTrackInfo();
            playback.updateMediaStatus(null);
        } else if (action.equals("com.gardenor.musicplayer.media_opened")) {
            playback.resetABRepeat();
            
            // When the service is not bound, only the A-B reset and the optional album art panel
            // happen for this event.
            if (playback.mPlaybackService != null) {
                try {
                    playback.updateTimeDisplay(0, true);
                    playback.setDuration(playback.mPlaybackService.getDuration());
                    playback.updateProgress();
                    // The info layout replaces the info text only when lyrics are supported and
                    // the service reports no track change in progress.
                    if (playback.mIsLyricsSupported && !playback.mPlaybackService.isChangingTrack()) {
                        playback.mInfoLayout.setVisibility(View.VISIBLE);
                        playback.mInfoText.setVisibility(View.GONE);
                    }
                } catch (RemoteException e) {
                }
            }
            
            // isShowBackground defaults to false, so the panel is shown only after the setting has
            // been turned on.
            if (PrefsHelper.isShowBackground(playback.getApplicationContext()) == true) {
                playback.showAlbumArtPanel();
            }
            
        } else if (action.equals("com.gardenor.musicplayer.media_change")) {
            playback.restartMedia();
        } else if (action.equals("com.gardenor.musicplayer.screen_on")) {
            if (!playback.mEmbeddedMode) {
                playback.refreshState();
            }
            playback.refreshTrackInfo();
            playback.updateMediaStatus(null);
            if (PrefsHelper.isShowBackground(playback.getApplicationContext()) == true) {
                playback.showAlbumArtPanel();
            }
        } else if (action.equals("com.gardenor.musicplayer.anim_prev")) {
            // Previous uses code 2 and next uses code 1.
            playback.animateSkip(2);
        } else if (action.equals("com.gardenor.musicplayer.anim_next")) {
            playback.animateSkip(1);
        } else if (action.equals("com.gardenor.musicplayer.playstate_stop")) {
            playback.resetABRepeat();
            // Stop passes the same play-state code as pause, and additionally clears A-B repeat
            // and puts the time display back to zero.
            playback.setPlayState(1);
            playback.updateTimeDisplay(0, true);
        } else if (action.equals("com.gardenor.musicplayer.playstate_resume")) {
            playback.setPlayState(0);
        } else if (action.equals("com.gardenor.musicplayer.playstate_pause")) {
            playback.setPlayState(1);
        } else if (action.equals("com.gardenor.musicplayer.playstate_seek")) {
            // The time display is redrawn from the activity's current position rather than from a
            // value in the intent.
            playback.updateTimeDisplay(playback.getPosition(), true);
        } else if (action.equals("com.gardenor.musicplayer.show_popup")) {
            String message = intent.getStringExtra("popup_message");
            // A missing confirm extra means false, and a missing message extra gives null.
            boolean needConfirm = intent.getBooleanExtra("popup_need_confirm", false);
            playback.showMessage(message, needConfirm);
        } else if (action.equals("com.gardenor.musicplayer.mediascan_started")) {
            playback.updateMediaStatus("com.gardenor.musicplayer.mediascan_started");
        } else if (action.equals("com.gardenor.musicplayer.mediascan_finished")) {
            playback.updateMediaStatus("com.gardenor.musicplayer.mediascan_finished");
        }
    }
    
};
