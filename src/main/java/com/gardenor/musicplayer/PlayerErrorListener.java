package com.gardenor.musicplayer;

import android.media.MediaPlayer;

/**
 * A playback error ends the track: false leaves it unhandled, so the player reports a completion
 * and the queue moves on as at the track's end.
 */
class PlayerErrorListener implements MediaPlayer.OnErrorListener {
	final CWMusicPlayerPlaybackService service;

	PlayerErrorListener(CWMusicPlayerPlaybackService playbackservice) {
		service = playbackservice;
	}

	public boolean onError(MediaPlayer mp, int what, int extra) {
		return false;
	}
}
