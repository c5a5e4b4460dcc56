package com.gardenor.musicplayer;

import android.content.Intent;
import android.view.View;

/**
 * This class winds the track while the previous or next button is held: each repeat asks the
 * service to rewind or fast-forward by its default step.
 * 
 */
class RepeatPressListener implements RepeatListener {
    final CWMusicPlayerPlayback playback;

    RepeatPressListener (CWMusicPlayerPlayback owner) { playback = owner; }

    public void onRepeat (View view, long heldTime, int repeatCount) {
        // A count of -1 marks the release, which needs no step.
        if (repeatCount < 0) {
            return;
        }
        if (view.getId() == R.id.previous_button) {
            playback.sendBroadcast(new Intent("com.gardenor.musicplayer.musicservicecommand.rew"));
        } else if (view.getId() == R.id.next_button) {
            playback.sendBroadcast(new Intent("com.gardenor.musicplayer.musicservicecommand.ff"));
        }
    }
}
