/*
 * Makes the renderer's container view visible again, which undoes the INVISIBLE state set by
 * HidePreviewViewTask.
 */
package com.gardenor.musicplayer.coverflow;

import android.view.View;

class ShowPreviewViewTask implements Runnable {

	final CWCoverFlowRenderer renderer;

	ShowPreviewViewTask(CWCoverFlowRenderer renderer) {
		this.renderer = renderer;
	}

	public void run() {
		this.renderer.container.setVisibility(View.VISIBLE);
	}
}
