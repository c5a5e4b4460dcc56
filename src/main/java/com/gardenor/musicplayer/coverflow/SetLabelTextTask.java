/*
 * Puts the text on the artist label and clears pendingArtist; with no items it blanks the label
 * and leaves pendingArtist unchanged.
 */
package com.gardenor.musicplayer.coverflow;

class SetLabelTextTask implements Runnable {
	final String text;
	final CWCoverFlowRenderer renderer;
	
	SetLabelTextTask(final CWCoverFlowRenderer renderer, final String text) {
		this.renderer = renderer;
		this.text = text;
	}
	
	@Override
	public void run() {
		if (!renderer.items.isEmpty()) {
			renderer.artistView.setText(text);
			renderer.pendingArtist = null;
		} else {
			renderer.artistView.setText("");
		}
	}
}
