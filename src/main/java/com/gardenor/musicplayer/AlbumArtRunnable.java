package com.gardenor.musicplayer;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

class AlbumArtRunnable implements Runnable {
	final CWMusicPlayerPlayback playback;
	final Bitmap art;

	AlbumArtRunnable(CWMusicPlayerPlayback playback, Bitmap bitmap) {
		this.playback = playback;
		art = bitmap;
	}

	@Override
	public void run() {
		// When a skip direction is set the art is hidden first. Otherwise visibility is
		// left as it was.
		if(playback.getSkipDirection() != 0){
			playback.mCurrentAlbumViewBackground.setVisibility(View.INVISIBLE);
			playback.mCurrentAlbumViewBackground.setImageDrawable(new BitmapDrawable(art));
		}else{
			playback.mCurrentAlbumViewBackground.setImageDrawable(new BitmapDrawable(art));
		}
	}
}
