package com.gardenor.musicplayer;

class PlaybackRunnable implements Runnable {
	final CWMusicPlayerPlayback playback;
	final int newPriority;

	PlaybackRunnable(CWMusicPlayerPlayback playback, int i) {
		this.playback = playback;
		newPriority = i;
	}

	@Override
	public void run() {
		// Passes the priority captured at construction to the playback when run.
		playback.setEffectDigits(newPriority);
	}
}
