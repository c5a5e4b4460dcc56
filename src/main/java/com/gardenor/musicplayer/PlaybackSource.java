package com.gardenor.musicplayer;

import android.content.Context;

/**
 * The open and close messages of the file about to play or playing, and whether the user must
 * confirm them. A protected file would bring them from its rights agent; no such agent exists
 * here, so no file has any message and every file plays straight through.
 */
class PlaybackSource {
	PlaybackSource(Context context) {
	}

	void setDataSource(String path) {
	}

	/** Shown before the file starts; null when there is none. */
	String getOpenMessage() {
		return null;
	}

	/** Shown before a playing file is left; null when there is none. */
	String getCloseMessage() {
		return null;
	}

	boolean isConfirmNeeded() {
		return false;
	}

	void reset() {
	}

	void release() {
	}
}
