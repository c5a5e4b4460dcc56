/*
 * On each message, seeks back to the service's loopStart once the play position has passed
 * loopEnd, then asks the service to schedule the next check.
 */
package com.gardenor.musicplayer;

import android.os.Handler;
import android.os.Message;

class LoopCheckHandler extends Handler 
{
    final CWMusicPlayerPlaybackService service;

    LoopCheckHandler(CWMusicPlayerPlaybackService playbackservice)
    {
    	service = playbackservice;
     }

    public void handleMessage(Message msg) 
    {
		super.handleMessage(msg);

		if (service.mediaPlayer.getCurrentPosition() > service.loopEnd) 
    		service.seek( service.loopStart );
    		
    	service.scheduleLoopCheck();
    }
}
