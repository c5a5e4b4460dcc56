/*
 * Runnable that stops any animation running on the renderer's artist label view.
 */
package com.gardenor.musicplayer.coverflow;

class ClearTopLabelAnimation implements Runnable {
	final CWCoverFlowRenderer renderer;
	   
	ClearTopLabelAnimation(final CWCoverFlowRenderer renderer) {
		this.renderer = renderer;
	}

	@Override
	public void run() {
		renderer.artistView.clearAnimation();
	}
	
}
