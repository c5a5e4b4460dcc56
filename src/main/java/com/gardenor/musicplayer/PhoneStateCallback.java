package com.gardenor.musicplayer;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * A ringing or answered call pauses playback, and playback that the call paused resumes once the
 * phone is idle again.
 */
class PhoneStateCallback extends PhoneStateListener {
	final CWMusicPlayerPlaybackService service;

	PhoneStateCallback(CWMusicPlayerPlaybackService playbackservice) {
		service = playbackservice;
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		if (state == TelephonyManager.CALL_STATE_RINGING || state == TelephonyManager.CALL_STATE_OFFHOOK) {
			if (service.isPlaying()) {
				service.pause();
				service.pausedByCall = true;
			}
		} else if (state == TelephonyManager.CALL_STATE_IDLE && service.pausedByCall) {
			service.pausedByCall = false;
			service.play();
		}
	}
}
