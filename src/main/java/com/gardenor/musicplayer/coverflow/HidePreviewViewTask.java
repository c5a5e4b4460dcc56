/*
 * Hides the renderer's container view with INVISIBLE, which keeps its layout space, unlike GONE.
 */
package com.gardenor.musicplayer.coverflow;

import android.view.View;

class HidePreviewViewTask implements Runnable {

	final CWCoverFlowRenderer renderer;

	HidePreviewViewTask(CWCoverFlowRenderer renderer) {
		this.renderer = renderer;
	}

	public void run() {
		this.renderer.container.setVisibility(View.INVISIBLE);
	}
}
