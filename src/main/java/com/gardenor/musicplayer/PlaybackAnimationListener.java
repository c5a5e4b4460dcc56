package com.gardenor.musicplayer;

import android.view.animation.Animation;

class PlaybackAnimationListener implements Animation.AnimationListener {
	final CWMusicPlayerPlayback playback;

	PlaybackAnimationListener(CWMusicPlayerPlayback playback) {
		this.playback = playback;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Removing first leaves one pending refreshTask from this path after each animation ends.
		playback.mArtPanel.removeCallbacks(playback.mUnsetAlbumArt);
		playback.mArtPanel.post(playback.mUnsetAlbumArt);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
