/*
 * Shows the renderer's title view, either at once by making it visible or through the shared
 * fade-in animation.
 */
package com.gardenor.musicplayer.coverflow;

import android.view.View;

class ShowTitleTask implements Runnable {

	final CWCoverFlowRenderer renderer;
	final boolean immediately;

	ShowTitleTask(CWCoverFlowRenderer renderer, boolean immediately) {
		this.renderer = renderer;
		this.immediately = immediately;
	}

	public void run() {
		if (this.immediately)
			this.renderer.titleView.setVisibility(View.VISIBLE);
		else {
			// The animations are created on first use, so fadeIn is null until initAnimations has
			// run.
			if (this.renderer.fadeIn == null)
				this.renderer.initAnimations();
			this.renderer.titleView.startAnimation(this.renderer.fadeIn);
		}
	}
}
