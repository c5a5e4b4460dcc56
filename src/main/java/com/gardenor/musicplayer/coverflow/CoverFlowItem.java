package com.gardenor.musicplayer.coverflow;

public class CoverFlowItem {

	long itemId;
	boolean pending;
	int slot;
	String title;
	String subtitle;
	final CWCoverFlowRenderer renderer;

	public CoverFlowItem(CWCoverFlowRenderer renderer, long item_id, String mtitle, String mSubTitle) {
		
		this.renderer = renderer;
		itemId = -1;
		pending = false;
		slot = -1;
		this.title = null;
		this.subtitle= null;

		// Every item starts on the shared default cover texture, not -1.
		slot = TextureHandles.defaultCoverTextureId;
		itemId = item_id;
		title = mtitle;
		subtitle = mSubTitle;
	}
}
