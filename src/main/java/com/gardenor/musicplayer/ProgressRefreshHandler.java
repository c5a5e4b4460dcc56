package com.gardenor.musicplayer;

import android.os.Handler;
import android.os.Message;

class ProgressRefreshHandler extends Handler {
	final CWMusicPlayerPlayback playback;

	ProgressRefreshHandler(CWMusicPlayerPlayback playback) {
		this.playback = playback;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Updates progress, then calls scheduleProgressRefresh so another tick can follow this one.
		playback.updateProgress();
		playback.scheduleProgressRefresh();
	}
}
