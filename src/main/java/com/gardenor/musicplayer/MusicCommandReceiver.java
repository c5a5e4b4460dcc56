/*
 * Translates playback command broadcasts into calls on the playback service. A command can arrive
 * either as a command string extra or as an intent action. Only the first matching branch runs,
 * and intents that match none are ignored.
 */
package com.gardenor.musicplayer;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class MusicCommandReceiver extends BroadcastReceiver
{
     final CWMusicPlayerPlaybackService service;

     MusicCommandReceiver(CWMusicPlayerPlaybackService playbackservice)
     {
	service = playbackservice;
     }

     public void onReceive(Context context, Intent intent)
     {
	if (intent != null)
	{
	    String action = intent.getAction();
	    String command = intent.getStringExtra("command");
	    String sender = intent.getStringExtra("sender");
	    // event_time defaults to 0 and repeat_interval to 5000 when absent; the interval is
	    // narrowed to int for fast forward and rewind.
	    long eventTime = intent.getLongExtra("event_time", 0);
	    long repeatInterval = intent.getLongExtra("repeat_interval", 5000);
	    
	    if ("next".equals(command) || "com.gardenor.musicplayer.musicservicecommand.next".equals(action)) {
	    	service.handleNextKey( eventTime );	    		
	    } else if ("previous".equals(command) || "com.gardenor.musicplayer.musicservicecommand.previous".equals(action)) {
		service.handlePrevKey( eventTime );	            	    	
	    } else if ("com.gardenor.musicplayer.musicservicecommand.ff".equals(action)) {
	    	service.fastForward( (int)repeatInterval );
	    } else if ("com.gardenor.musicplayer.musicservicecommand.rew".equals(action)) {
    		service.rewind( (int)repeatInterval );
	    } else if ("togglepause".equals(command) || "com.gardenor.musicplayer.musicservicecommand.togglepause".equals(action)) {
    		// Play state 0 pauses, 2 calls advanceTrack instead of resuming, 1 and 3 call play,
    		// and any other state does nothing.
    		switch ( service.getPlayState() ) {
    		    case 0:
    		    	service.pause();
    		    	break;
    		    case 2:
    		    	service.advanceTrack(true, false);
    		    	break;
    		    case 1:
    		    case 3:
    		    	service.play();
    		    	break;
    		}	    		
	    } else if (("pause".equals(command) && !"com.gardenor.musicplayer".equals(sender)) || "com.gardenor.musicplayer.musicservicecommand.pause".equals(action)) {
		if ( service.playState == 0 ) {
		    service.pause();
		}
	    } else if ("stop".equals(command)) {
		service.stop(true);
	    } else if ("appwidgetupdate".equals(command)) {
		int[] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
		// The ids come from EXTRA_APPWIDGET_IDS as sent and are null if the extra is missing.
		service.widgetProvider.updateAppWidgets(service, appWidgetIds);
	    } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
		    service.sendActionWithFlag("com.gardenor.musicplayer.screen_on", true);		    	
	    }
	}
     }
}
