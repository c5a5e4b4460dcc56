/*
 * Groups one list item's title, subtitle and thumbnail views with the adapter that owns them.
 */
package com.gardenor.musicplayer;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Internal class to hold information about item views.
 */
class AlbumItemHolder {

	final AlbumArtCursorAdapter owner;

	TextView titleView;
	TextView subtitleView;
	ImageView thumbnailView;

	AlbumItemHolder(AlbumArtCursorAdapter owner) {
		this.owner = owner;
	}

	@Override
	public String toString() {
		// Throws NullPointerException while titleView is still unset.
		return titleView.getText().toString();
	}
}
