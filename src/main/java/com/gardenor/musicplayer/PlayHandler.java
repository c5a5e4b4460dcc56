package com.gardenor.musicplayer;

import android.os.Handler;
import android.os.Message;

/**
 * Opens the queue's current file. Message 0 moves to it without playing; 1, a user's skip, and 2,
 * a restart, play it. A key pressed meanwhile is replayed afterwards.
 */
class PlayHandler extends Handler {
	final CWMusicPlayerPlaybackService service;

	PlayHandler(CWMusicPlayerPlaybackService playbackservice) {
		service = playbackservice;
	}

	@Override
	public void handleMessage(Message msg) {
		service.openCurrentFile(msg.what != 0);
		service.schedulePendingKey();
	}
}
