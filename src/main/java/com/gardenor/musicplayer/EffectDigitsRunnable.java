package com.gardenor.musicplayer;

class EffectDigitsRunnable implements Runnable {
	final CWMusicPlayerPlayback playback;
	final int level;

	EffectDigitsRunnable(CWMusicPlayerPlayback playback, int level) {
		this.playback = playback;
		this.level = level;
	}

	@Override
	public void run() {
		// Passes the level captured at construction to the playback when run.
		playback.setEffectDigits(level);
	}
}
