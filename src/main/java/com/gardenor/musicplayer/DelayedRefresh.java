package com.gardenor.musicplayer;

class DelayedRefresh implements Runnable 
{
	final TagBrowserRef state;

	DelayedRefresh( TagBrowserRef r ) {
		state = r;
	}
	
	/**
	 * The track adapter is rebuilt first, then the saved id is selected in the new cursor.
	 */
	public void run() 
	{
		state.browser.setupTrackAdapter();						
		state.browser.selectCursorItem( state.selectedId );
	}
}
