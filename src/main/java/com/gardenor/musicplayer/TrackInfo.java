package com.gardenor.musicplayer;

/**
 * Plain holder for one track's path, its index in the list, and its selection flag.
 */
class TrackInfo {
	String mPath;
	int trackIndex;
	boolean isSelected;
}
