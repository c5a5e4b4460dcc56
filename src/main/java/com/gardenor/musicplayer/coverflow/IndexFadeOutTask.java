/*
 * Starts the shared fade-out animation on the renderer's index view, creating the animations first
 * if they do not exist yet.
 */
package com.gardenor.musicplayer.coverflow;

class IndexFadeOutTask implements Runnable {

	final CWCoverFlowRenderer renderer;

	IndexFadeOutTask(CWCoverFlowRenderer renderer) {
		this.renderer = renderer;
	}

	public void run() {
		if (this.renderer.fadeOut == null)
			this.renderer.initAnimations();
		this.renderer.indexView.startAnimation(this.renderer.fadeOut);
	}
}
