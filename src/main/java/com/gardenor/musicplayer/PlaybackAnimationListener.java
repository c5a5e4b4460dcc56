/*
 * When an animation it is attached to ends, schedules playback.mClearSkipDirection on the art
 * panel's queue; start and repeat events are ignored.
 */
package com.gardenor.musicplayer;

import android.view.animation.Animation;

class PlaybackAnimationListener implements Animation.AnimationListener {
	final CWMusicPlayerPlayback playback;

	PlaybackAnimationListener(CWMusicPlayerPlayback playback) {
		this.playback = playback;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Removing first leaves one pending skip direction reset after each animation ends.
		playback.mArtPanel.removeCallbacks(playback.mClearSkipDirection);
		// Posting runs the reset in a later pass of the panel's message queue rather than inside
		// this callback.
		playback.mArtPanel.post(playback.mClearSkipDirection);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
