package com.gardenor.musicplayer;

import android.content.Intent;
import android.os.SystemClock;

/**
 * Goes back one track: the mirror of PlaybackNextTask.
 */
class PlaybackPreviousTask implements Runnable
{
    final CWMusicPlayerPlaybackService service;

    PlaybackPreviousTask(CWMusicPlayerPlaybackService playbackservice)
    {
    	service = playbackservice;
    }

    public void run()
    {
    	service.sendStateAction("com.gardenor.musicplayer.anim_prev");

    	if (!MediaUtils.getStorageState(service.appContext).equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
	    	boolean force = (service.playState == 0);

	    	// With no loop set, a pending popup defers the skip with pendingOp 4; with a loop set,
	    	// the key jumps back to loopStart.
	    	if (service.loopEnd < 0) {
	    		if (service.getPendingPopup() != null) {
	    			service.pendingOp = 4;
	    			service.sendAction("com.gardenor.musicplayer.show_popup", service.getPendingPopup(), service.playbackSource.isConfirmNeeded());
	    			CWMusicPlayerPlaybackService.transitioning = false;
	    			service.changingTrack = false;
	    		} else {
	    			service.pendingSeek = 0;
	    			service.pendingSkip = false;
	    			service.playQueue.playPrevious();
	    			service.advanceTrack(force, true);
	    		}
	    	} else {
	    		service.seek(service.loopStart);
	    		CWMusicPlayerPlaybackService.transitioning = false;
	    	}
	    	service.lastPrevTime = SystemClock.uptimeMillis();
    	}
    }
}
