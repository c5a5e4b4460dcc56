/*
 * Cancels the dialog whose button was clicked; the held playback reference is not used by onClick.
 */
package com.gardenor.musicplayer;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
	final CWMusicPlayerPlayback playback;

	CancelClickListener(CWMusicPlayerPlayback playback) {
		this.playback = playback;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
