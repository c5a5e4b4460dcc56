package com.gardenor.musicplayer;

/**
 * Holds a tag type and id for a CWMusicPlayerTagBrowser. Both fields are assigned after
 * construction.
 */
class TagBrowserState
{
    final CWMusicPlayerTagBrowser browser;

	int tagType;

	long tagId;

	TagBrowserState(CWMusicPlayerTagBrowser tagbrowser)
	{
		browser = tagbrowser;
	}	  
}
