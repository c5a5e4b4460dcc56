/*
 * Runnable that stops any animation running on the renderer's index label view.
 */
package com.gardenor.musicplayer.coverflow;

class ClearBottomLabelAnimation implements Runnable {
	final CWCoverFlowRenderer renderer;
	
	ClearBottomLabelAnimation(final CWCoverFlowRenderer renderer) {
		this.renderer = renderer;
	}
	
	@Override
	public void run() {
		renderer.indexView.clearAnimation();
	}
}
