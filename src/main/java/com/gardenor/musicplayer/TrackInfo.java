package com.gardenor.musicplayer;

/**
 * Plain holder for one track's path, the task's progress in percent, and a selection flag.
 */
class TrackInfo {
	String mPath;
	int percentDone;
	boolean isSelected;
}
