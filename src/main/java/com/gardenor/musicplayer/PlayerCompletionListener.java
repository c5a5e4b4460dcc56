package com.gardenor.musicplayer;

import android.media.MediaPlayer;

/**
 * The player's end of a track, handed to the service's completion listener, which moves on.
 */
class PlayerCompletionListener implements MediaPlayer.OnCompletionListener {
	final CWMusicPlayerPlaybackService service;

	PlayerCompletionListener(CWMusicPlayerPlaybackService playbackservice) {
		service = playbackservice;
	}

	public void onCompletion(MediaPlayer mp) {
		service.completionListener.onCompletion(mp);
	}
}
