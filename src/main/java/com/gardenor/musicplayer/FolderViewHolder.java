package com.gardenor.musicplayer;

import android.widget.TextView;

/**
 * Row holder for FolderBrowserAdapter. toString reads titleView, so titleView must be set first.
 */
class FolderViewHolder {
	final FolderBrowserAdapter owner;

	TextView titleView;

	FolderViewHolder(FolderBrowserAdapter folderBrowserAdapter) {
		owner = folderBrowserAdapter;
	}

	@Override
	public String toString() {
		return titleView.getText().toString();
	}
}
