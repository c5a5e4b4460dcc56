/*
 * Each message first removes any queued what 0 and what 1 messages from the service's wake lock
 * handler, then acquires the wake lock for what 0 or releases it for what 1.
 */
package com.gardenor.musicplayer;

import android.os.Handler;
import android.os.Message;

class WakeLockHandler extends Handler 
{
	final CWMusicPlayerPlaybackService service;

    WakeLockHandler(CWMusicPlayerPlaybackService playbackservice)
    {
    	service = playbackservice;
     }

    public void handleMessage(Message msg) 
    {
		super.handleMessage(msg);

		if (service.wakeLockHandler.hasMessages(0)) 
			service.wakeLockHandler.removeMessages(0);
    	if (service.wakeLockHandler.hasMessages(1)) 
    		service.wakeLockHandler.removeMessages(1);
    	
    	if (msg.what == 0) MediaUtils.acquireWakeLock();
    	else if (msg.what == 1) MediaUtils.releaseWakeLock();
    }
}
