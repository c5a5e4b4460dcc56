package com.gardenor.musicplayer;

/**
 * This class is the task that performs the path navigation
 * for the folder browser.
 * 
 */
class FolderCursorReloader extends CursorTask {
    final CWMusicPlayerFolderBrowser browser;
    /**
     * Constructor.
     *
     * @param instance the browser instance.
     */
    FolderCursorReloader (CWMusicPlayerFolderBrowser instance) { browser = instance; }

    /**
     * The task execution method.
     */
    public void run () {
        browser.currentCursor = getCursor ();
        browser.onFolderLoaded ();
    }
}
