/*
 * Moves playback to the next track after announcing anim_next, and does nothing more while storage
 * is unmounted. If a loop end is set, it seeks back to loopStart. Otherwise, if a popup is
 * pending, it shows that popup and clears the transition flags. Failing both, it clears the
 * pending seek and skip, advances the queue and then the track.
 */
package com.gardenor.musicplayer;

import android.content.Intent;
import android.os.SystemClock;

class PlaybackNextTask implements Runnable
{
    final CWMusicPlayerPlaybackService service;


    PlaybackNextTask(CWMusicPlayerPlaybackService playbackservice)
    {
     	service = playbackservice;
    }

    public void run()
    {
    	boolean force;
    	
    	service.sendStateAction("com.gardenor.musicplayer.anim_next");
		
    	if (!MediaUtils.getStorageState(service.appContext).equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
	    	// Read before advancing: force is true only when the play state is 0.
	    	force = (service.playState == 0);
	      
	    	if (service.loopEnd < 0) {
  
	    		if (service.getPendingPopup() != null) {
	    			service.pendingOp = 5;
	    			service.sendAction("com.gardenor.musicplayer.show_popup", service.getPendingPopup(), service.playbackSource.isConfirmNeeded());
			    	CWMusicPlayerPlaybackService.transitioning = false;
					service.changingTrack = false;   			
	    		} else {
			        service.pendingSeek = 0;
			        service.pendingSkip = false;
			        service.playQueue.playNext();
			        service.advanceTrack(force, true);	    			
	    		}  		
	    	} else {
				service.seek( service.loopStart );
				CWMusicPlayerPlaybackService.transitioning = false; 
	    	}
	        service.lastNextTime = SystemClock.uptimeMillis();
    	}	
    }
}
