package com.gardenor.musicplayer;

import android.os.RemoteException;
import android.view.GestureDetector;
import android.view.MotionEvent;

class PlaybackGestureListener extends GestureDetector.SimpleOnGestureListener {

	final CWMusicPlayerPlayback playback;

	PlaybackGestureListener(CWMusicPlayerPlayback pb) {
		super();
		this.playback = pb;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		boolean result = false;
		// Code 2 plays the next track and code 3 the previous one. Any other code returns false,
		// leaving the fling unconsumed.
		switch (SwipeDetector.swipeDirection(e1, e2, velocityX, velocityY)) {
		case 2:
			playback.playNext();
			// Both handled cases clear the selection on every control button.
			playback.mLeftControls.setSelected(false);
			playback.mTitleButton.setSelected(false);
			playback.mArtistButton.setSelected(false);
			playback.mAlbumButton.setSelected(false);
			playback.mLoopModeButton.setSelected(false);
			playback.mJetEffectButton.setSelected(false);
			playback.mRepeatModeButton.setSelected(false);
			playback.mShuffleModeButton.setSelected(false);
			result = true;
			break;
		case 3:
			if (playback.mPlaybackService != null) {
				try {
					// The service is told of the fling before playPrevious. A remote failure is
					// ignored and the skip still proceeds.
					playback.mPlaybackService.setPendingSkip(true);
				} catch (RemoteException e) {
				}
			}
			playback.playPrevious();

			playback.mLeftControls.setSelected(false);
			playback.mTitleButton.setSelected(false);
			playback.mArtistButton.setSelected(false);
			playback.mAlbumButton.setSelected(false);
			playback.mLoopModeButton.setSelected(false);
			playback.mJetEffectButton.setSelected(false);
			playback.mRepeatModeButton.setSelected(false);
			playback.mShuffleModeButton.setSelected(false);
			result = true;
			break;
		}
		return result;
	}
}
