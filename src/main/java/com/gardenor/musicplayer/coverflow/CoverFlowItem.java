/*
 * Holds one album entry in the cover flow: its album id, title, artist, a pending flag and a
 * texture slot.
 */
package com.gardenor.musicplayer.coverflow;

public class CoverFlowItem {

	long albumId;
	boolean pending;
	int slot;
	String title;
	String artist;
	final CWCoverFlowRenderer renderer;

	public CoverFlowItem(CWCoverFlowRenderer renderer, long albumId, String title, String artist) {
		
		this.renderer = renderer;
		this.albumId = -1;
		pending = false;
		slot = -1;
		this.title = null;
		this.artist= null;

		// The slot set to -1 above is replaced here, so every new item starts on the shared
		// default cover texture.
		slot = TextureHandles.defaultCoverTextureId;
		this.albumId = albumId;
		this.title = title;
		this.artist = artist;
	}
}
