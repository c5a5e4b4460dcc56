package com.gardenor.musicplayer;

import android.media.MediaPlayer;

/**
 * What follows the end of a track. Repeat 1 plays it again. Boundary 1 stops after it, and so
 * does the last entry of the play order unless repeat is 2 (all); the stop is forced, so a close
 * message gives way to END_OF_PLAYLIST. Otherwise the queue moves to its next entry, in the
 * shuffled order when shuffle is on, and plays it.
 */
class TrackCompletionListener implements MediaPlayer.OnCompletionListener {
	final CWMusicPlayerPlaybackService service;

	TrackCompletionListener(CWMusicPlayerPlaybackService playbackservice) {
		service = playbackservice;
	}

	public void onCompletion(MediaPlayer mp) {
		if (service.repeatMode == 1) {
			service.restartTrack();
		} else if (service.boundaryMode == 1 || (service.playQueue.isLast() && service.repeatMode != 2)) {
			service.stopPlayback(true, true);
		} else {
			service.playQueue.playNext();
			service.advanceTrack(true, true);
		}
	}
}
