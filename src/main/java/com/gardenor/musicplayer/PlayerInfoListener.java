package com.gardenor.musicplayer;

import android.media.MediaPlayer;

/**
 * The player's info events need no action; false leaves them unhandled.
 */
class PlayerInfoListener implements MediaPlayer.OnInfoListener {
	final CWMusicPlayerPlaybackService service;

	PlayerInfoListener(CWMusicPlayerPlaybackService playbackservice) {
		service = playbackservice;
	}

	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		return false;
	}
}
