/*
 * Writes "position/count" on the index label with position clamped to 1..count, e.g. 0 of 12 shows
 * "1/12", and clears the renderer's pending position and size. When there are no items it blanks
 * the label instead.
 */
package com.gardenor.musicplayer.coverflow;

class PageIndicatorTask implements Runnable {
	final int count;
	final int position;
	final CWCoverFlowRenderer renderer;
	
	PageIndicatorTask(final CWCoverFlowRenderer renderer, int count, int position) {
		this.renderer = renderer;
		this.count = count;
		this.position = position;
	}

	@Override
	public void run() {
		 if (!renderer.items.isEmpty()) {
			 final int clampedPosition = Math.min(count, Math.max(1, position));
			 renderer.indexView.setText(clampedPosition + "/" + count);
			 renderer.pendingPosition = -1;
			 renderer.pendingSize = -1;
		 } else {
			 renderer.indexView.setText("");
		 }
	}
}
