package com.gardenor.musicplayer;

import android.os.Handler;
import android.os.Message;

class LyricsRefreshHandler extends Handler {
	final CWMusicPlayerPlayback playback;

	LyricsRefreshHandler(CWMusicPlayerPlayback playback) {
		this.playback = playback;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Moves the lyrics view to the current playback position with the flag false, then calls
		// scheduleLyricsRefresh for the next update.
		playback.mLyricsView.renderAt(playback.getPosition(), false);
		playback.scheduleLyricsRefresh();
	}
}
