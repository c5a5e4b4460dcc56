/*
 * Shows the renderer's artist view, either at once by making it visible or through the shared
 * fade-in animation.
 */
package com.gardenor.musicplayer.coverflow;

import android.view.View;

class ShowArtistTask implements Runnable {

	final CWCoverFlowRenderer renderer;
	final boolean immediately;

	ShowArtistTask(CWCoverFlowRenderer renderer, boolean immediately) {
		this.renderer = renderer;
		this.immediately = immediately;
	}

	public void run() {
		if (this.immediately)
			this.renderer.artistView.setVisibility(View.VISIBLE);
		else {
			// The animations are created on first use, so fadeIn is null until initAnimations has
			// run.
			if (this.renderer.fadeIn == null)
				this.renderer.initAnimations();
			this.renderer.artistView.startAnimation(this.renderer.fadeIn);
		}
	}
}
