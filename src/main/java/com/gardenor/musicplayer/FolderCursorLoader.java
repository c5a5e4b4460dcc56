package com.gardenor.musicplayer;

/**
 * The class that performs the folder view build up action.
 * 
 */
class FolderCursorLoader extends CursorTask {
    final CWMusicPlayerFolderBrowser browser;
    
    FolderCursorLoader (CWMusicPlayerFolderBrowser instance) { browser = instance; }
    
    /**
     * The cursor is stored before onFolderLoaded is called.
     */
    public void run () {
        browser.currentCursor = getCursor ();
        browser.onFolderLoaded ();
    }
}
