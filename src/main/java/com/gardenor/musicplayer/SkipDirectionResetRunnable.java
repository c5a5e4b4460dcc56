/*
 * When run, sets the playback's skip direction to 0, which TrackChangeRunnable treats as no skip.
 */
package com.gardenor.musicplayer;

class SkipDirectionResetRunnable implements Runnable {
	final CWMusicPlayerPlayback playback;

	SkipDirectionResetRunnable(CWMusicPlayerPlayback playback) {
		this.playback = playback;
	}

	@Override
	public void run() {
		// Clears the playback's skip direction.
		playback.setSkipDirection(0);
	}
}
