package com.gardenor.musicplayer;

import android.database.DataSetObserver;

/**
 * Registered on the favorites cursor of a play queue: a change in the favorites re-reads that
 * queue.
 */
class CursorObserver extends DataSetObserver {
	final PlaybackQueue queue;

	CursorObserver(PlaybackQueue queue) {
		this.queue = queue;
	}

	@Override
	public void onChanged() {
		queue.reopenIfNeeded();
	}
}
