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
			if (playback.abStart >= 0 && progress < playback.abStart) {
				progress = playback.abStart;
				limit = true;
			} else if (playback.abEnd >= 0 && progress > playback.abEnd){
				progress = playback.abEnd;
				limit = true;
			}

			CWMusicPlayerPlayback.access$2500(playback, progress, limit);
			long longProgress = SystemClock.elapsedRealtime();
			long interval = longProgress - playback.lastSeekTime;
			if (interval > 250L) {
				playback.lastSeekTime = longProgress;
				playback.seek(progress);
				playback.lastSeekDuration = progress;
			}
		}
	}

	@Override
	public void onSeekStart(MySeekBar bar) {
		playback.lastSeekTime = 0L;
		playback.pauseProgressUpdates();
	}

	@Override
	public void onSeekStop(MySeekBar bar) {
		playback.resumeProgressUpdates();
		int progress = bar.getProgress();
		// Seeks to the final position if the throttle skipped it.
		if (playback.lastSeekDuration != progress)
			playback.seek(progress);
	}
}
