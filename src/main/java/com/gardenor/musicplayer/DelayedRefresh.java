/*
 * Runnable that rebuilds the owning browser's track adapter, then selects the list item for the
 * callback's category id in the rebuilt list.
 */
package com.gardenor.musicplayer;

class DelayedRefresh implements Runnable 
{
	final TrackLoadCallback callback;

	DelayedRefresh( TrackLoadCallback loadCallback ) {
		callback = loadCallback;
	}
	
	public void run() 
	{
		callback.browser.setupTrackAdapter();						
		callback.browser.selectCursorItem( callback.categoryId );
	}
}
