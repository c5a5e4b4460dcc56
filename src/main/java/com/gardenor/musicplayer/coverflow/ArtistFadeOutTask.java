/*
 * Starts the shared fade-out animation on the renderer's artist view, creating the animations
 * first if they do not exist yet.
 */
package com.gardenor.musicplayer.coverflow;

class ArtistFadeOutTask implements Runnable {

	final CWCoverFlowRenderer renderer;

	ArtistFadeOutTask(CWCoverFlowRenderer renderer) {
		this.renderer = renderer;
	}

	public void run() {
		if (this.renderer.fadeOut == null)
			this.renderer.initAnimations();
		this.renderer.artistView.startAnimation(this.renderer.fadeOut);
	}
}
