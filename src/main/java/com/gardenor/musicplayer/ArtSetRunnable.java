package com.gardenor.musicplayer;

import android.graphics.drawable.Drawable;

class ArtSetRunnable implements Runnable {
	final CWMusicPlayerPlayback playback;

	ArtSetRunnable(CWMusicPlayerPlayback playback) {
		this.playback = playback;
	}

	@Override
	public void run() {
		// The background shows its own copy of the current album art; with no art yet it is left
		// as it is.
		Drawable art = playback.mCurrentAlbumViewBackground.getDrawable();
		if (art != null) {
			playback.mArtPanel.setBackgroundDrawable(art.getConstantState().newDrawable());
		}
	}
}
