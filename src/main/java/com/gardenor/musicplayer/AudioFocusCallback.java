package com.gardenor.musicplayer;

import android.media.AudioManager;

/**
 * A loss of audio focus pauses playback, and playback that the loss paused resumes when the focus
 * comes back.
 */
class AudioFocusCallback implements AudioManager.OnAudioFocusChangeListener {
	final CWMusicPlayerPlaybackService service;

	AudioFocusCallback(CWMusicPlayerPlaybackService playbackservice) {
		service = playbackservice;
	}

	public void onAudioFocusChange(int focusChange) {
		switch (focusChange) {
		case AudioManager.AUDIOFOCUS_LOSS:
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
			if (service.isPlaying()) {
				service.pause();
				service.pausedByInterruption = true;
			}
			break;
		case AudioManager.AUDIOFOCUS_GAIN:
			if (service.pausedByInterruption) {
				service.pausedByInterruption = false;
				service.play();
			}
			break;
		}
	}
}
