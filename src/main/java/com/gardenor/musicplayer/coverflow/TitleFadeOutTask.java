/*
 * Starts the shared fade-out animation on the renderer's title view, creating the animations first
 * if they do not exist yet.
 */
package com.gardenor.musicplayer.coverflow;

class TitleFadeOutTask implements Runnable {
  
	final CWCoverFlowRenderer renderer;

	TitleFadeOutTask(CWCoverFlowRenderer renderer) {
		this.renderer = renderer;
	}

	public void run() {
		if (this.renderer.fadeOut == null)
			this.renderer.initAnimations();
		this.renderer.titleView.startAnimation(this.renderer.fadeOut);
	}
}
