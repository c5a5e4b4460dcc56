/*
 * Calls finish() on the playback object when the dialog this listens to is cancelled, whatever
 * triggered the cancel.
 */
package com.gardenor.musicplayer;

import android.content.DialogInterface;

class CancelFinishListener implements DialogInterface.OnCancelListener {
	final CWMusicPlayerPlayback playback;

	CancelFinishListener(CWMusicPlayerPlayback playback) {
		this.playback = playback;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		playback.finish();
	}
}
