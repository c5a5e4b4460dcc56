/*
 * Forwards each touch on its view to the playback's gesture detector, whose result decides whether
 * the event is consumed.
 */
package com.gardenor.musicplayer;

import android.view.MotionEvent;
import android.view.View;

class PlaybackTouchListener implements View.OnTouchListener{
	final CWMusicPlayerPlayback playback;

	PlaybackTouchListener(CWMusicPlayerPlayback playback) {
		this.playback = playback;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return playback.mGestureDetector.onTouchEvent(event);
	}
}
