package com.gardenor.musicplayer;

class EffectDigitsRunnable implements Runnable {
	final CWMusicPlayerPlayback playback;
	final int newPriority;

	EffectDigitsRunnable(CWMusicPlayerPlayback playback, int i) {
		this.playback = playback;
		newPriority = i;
	}

	@Override
	public void run() {
		// Passes the priority captured at construction to the playback when run.
		playback.setEffectDigits(newPriority);
	}
}
