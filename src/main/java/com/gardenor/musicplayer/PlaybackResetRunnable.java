package com.gardenor.musicplayer;

class PlaybackResetRunnable implements Runnable {
	final CWMusicPlayerPlayback playback;

	PlaybackResetRunnable(CWMusicPlayerPlayback playback) {
		this.playback = playback;
	}

	@Override
	public void run() {
		// Clears the playback's seek position with a fixed argument of 0.
		playback.setSeekPosition(0);
	}
}
