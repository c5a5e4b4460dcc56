/*
 * Puts the renderer into the flip-out state and turns on continuous rendering so the animation
 * frames get drawn.
 */
package com.gardenor.musicplayer.coverflow;

class FlipOutTask implements Runnable {

	final CWCoverFlowRenderer renderer;

	FlipOutTask(CWCoverFlowRenderer renderer) {
		this.renderer = renderer;
	}

	public void run() {
		this.renderer.state = CWCoverFlowRenderer.STATE.FLIP_OUT;
		this.renderer.enableContinuousRender();
	}
}
