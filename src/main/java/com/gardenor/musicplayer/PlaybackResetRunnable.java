package com.gardenor.musicplayer;

class PlaybackResetRunnable implements Runnable {
	final CWMusicPlayerPlayback playback;

	PlaybackResetRunnable(CWMusicPlayerPlayback playback) {
		this.playback = playback;
	}

	@Override
	public void run() {
		// Calls the playback's access method with a fixed argument of 0.
		CWMusicPlayerPlayback.access$3200(playback, 0);
	}
}
