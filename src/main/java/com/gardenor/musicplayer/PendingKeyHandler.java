package com.gardenor.musicplayer;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/**
 * Runs the next or previous press that the key handlers queued in pendingAction while a track
 * change was in progress.
 */
class PendingKeyHandler extends Handler {
	final CWMusicPlayerPlaybackService service;

	PendingKeyHandler(CWMusicPlayerPlaybackService playbackservice) {
		service = playbackservice;
	}

	@Override
	public void handleMessage(Message msg) {
		int action = CWMusicPlayerPlaybackService.pendingAction;
		CWMusicPlayerPlaybackService.pendingAction = 0;
		if (action == 1) {
			service.handlePrevKey(SystemClock.uptimeMillis());
		} else if (action == 2) {
			service.handleNextKey(SystemClock.uptimeMillis());
		}
	}
}
