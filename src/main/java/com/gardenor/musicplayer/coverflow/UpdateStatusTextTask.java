/*
 * Sets the title label depending on the storage state and the item list.
 */
package com.gardenor.musicplayer.coverflow;

import android.content.Intent;

import com.gardenor.musicplayer.MediaUtils;
import com.gardenor.musicplayer.R;

class UpdateStatusTextTask implements Runnable {

	final String title;
	final CWCoverFlowRenderer renderer;
	
	UpdateStatusTextTask(final CWCoverFlowRenderer renderer, final String title) {
		this.renderer = renderer;
		this.title = title;
	}
	
	@Override
	public void run() {
		// The given title is shown, and pendingTitle cleared, only when the storage state equals
		// Intent.ACTION_MEDIA_MOUNTED and items exist. Mounted storage with no items shows the
		// no_album string, and any other state shows no_mount.
		if(MediaUtils.getStorageState(renderer.getContext()).equals(Intent.ACTION_MEDIA_MOUNTED)) {
			if (!renderer.items.isEmpty()) {
				renderer.titleView.setText(this.title);
				renderer.pendingTitle = null;
			} else {
				renderer.titleView.setText(renderer.activity.getResources().getString(R.string.no_album));
			}
		} else {
			renderer.titleView.setText(renderer.activity.getResources().getString(R.string.no_mount));
		}
	}

}
