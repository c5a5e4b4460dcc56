package com.gardenor.musicplayer;

import android.os.SystemClock;

class SeekBarChangeHandler implements SeekBarListener {
	final CWMusicPlayerPlayback playback;

	SeekBarChangeHandler(CWMusicPlayerPlayback playback) {
		this.playback = playback;
	}

	@Override
	public void onProgressChanged(MySeekBar bar, int progress, boolean fromUser) {
		// User moves are clamped into the A-B range; a negative bound means unset. Seeks are
		// throttled to one per 250 ms: moves at t, t+100 and t+300 seek at t and t+300 only.
		if (fromUser) {
			boolean limit = false;
			if (playback.mAB1 >= 0 && progress < playback.mAB1) {
				progress = playback.mAB1;
				limit = true;
			} else if (playback.mAB2 >= 0 && progress > playback.mAB2){
				progress = playback.mAB2;
				limit = true;
			}

			playback.updateTimeDisplay(progress, limit);
			long longProgress = SystemClock.elapsedRealtime();
			long interval = longProgress - playback.mStartSeekTime;
			if (interval > 250L) {
				playback.mStartSeekTime = longProgress;
				playback.seek(progress);
				playback.mLastSeekDuration = progress;
			}
		}
	}

	@Override
	public void onSeekStart(MySeekBar bar) {
		playback.mStartSeekTime = 0L;
		playback.pauseProgressUpdates();
	}

	@Override
	public void onSeekStop(MySeekBar bar) {
		playback.resumeProgressUpdates();
		int progress = bar.getProgress();
		// Seeks to the final position if the throttle skipped it.
		if (playback.mLastSeekDuration != progress)
			playback.seek(progress);
	}
}
