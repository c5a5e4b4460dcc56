package com.gardenor.musicplayer;

import android.view.View;

class TrackChangeRunnable implements Runnable {
	final CWMusicPlayerPlayback playback;

	TrackChangeRunnable(CWMusicPlayerPlayback playback) {
		this.playback = playback;
	}

	@Override
	public void run() {
		// After a skip (skip direction 1 = next, 2 = previous) the new art, hidden by
		// AlbumArtRunnable, comes in over the old one. The listener on the slide-in and fade-out
		// then clears the skip direction.
		int direction = playback.getSkipDirection();
		if (direction != 0) {
			playback.mCurrentAlbumViewBackground.setVisibility(View.VISIBLE);
			if (direction == 1) {
				playback.mAlbumArtPanel.startAnimation(playback.mAlbumInfoSlideIn);
				playback.mLyricsPanel.startAnimation(playback.mAlbumInfoSlideOut);
			} else {
				playback.mAlbumArtPanel.startAnimation(playback.mAlbumInfoFadeIn);
				playback.mLyricsPanel.startAnimation(playback.mAlbumInfoFadeOut);
			}
		}
	}
}
