/*
 * Links a MySeekBar to playback. User drags are clamped to mPointA or mPointB when set
 * (non-negative), shown with updateTimeDisplay, and sent as seeks only when more than 250 ms have
 * passed since the last one. A drag start pauses progress updates and clears the timer so the
 * first move seeks at once. The stop resumes updates and seeks again if the bar's progress differs
 * from the last seek sent.
 */
package com.gardenor.musicplayer;

import android.os.SystemClock;

class SeekBarChangeHandler implements SeekBarListener {
	final CWMusicPlayerPlayback playback;

	SeekBarChangeHandler(CWMusicPlayerPlayback playback) {
		this.playback = playback;
	}

	@Override
	public void onProgressChanged(MySeekBar bar, int progress, boolean fromUser) {
		if (fromUser) {
			boolean limit = false;
			if (playback.mPointA >= 0 && progress < playback.mPointA) {
				progress = playback.mPointA;
				limit = true;
			} else if (playback.mPointB >= 0 && progress > playback.mPointB){
				progress = playback.mPointB;
				limit = true;
			}

			playback.updateTimeDisplay(progress, limit);
			long now = SystemClock.elapsedRealtime();
			long interval = now - playback.mLastSeekTime;
			if (interval > 250L) {
				playback.mLastSeekTime = now;
				playback.seek(progress);
				playback.mLastSeekProgress = progress;
			}
		}
	}

	@Override
	public void onSeekStart(MySeekBar bar) {
		playback.mLastSeekTime = 0L;
		playback.pauseProgressUpdates();
	}

	@Override
	public void onSeekStop(MySeekBar bar) {
		playback.resumeProgressUpdates();
		int progress = bar.getProgress();
		if (playback.mLastSeekProgress != progress)
			playback.seek(progress);
	}
}
