package com.gardenor.musicplayer;

/**
 * Holds the shown list (ViewSwitcher child) and category id of a CWMusicPlayerTagBrowser. Both
 * fields are assigned after construction.
 */
class TagBrowserState
{
    final CWMusicPlayerTagBrowser browser;

	int displayedChild;

	long tagId;

	TagBrowserState(CWMusicPlayerTagBrowser tagbrowser)
	{
		browser = tagbrowser;
	}	  
}
