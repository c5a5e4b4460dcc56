/*
 * On the meta_changed broadcast, copies the audio and favorite ids from the intent into the tab
 * host, using -1 for any that are absent, and refreshes the currently shown tab; other actions are
 * ignored.
 */
package com.gardenor.musicplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class MetaChangedReceiver extends BroadcastReceiver
{
	final CWMusicPlayerBrowserTabHost host;

	MetaChangedReceiver(CWMusicPlayerBrowserTabHost tabhost)
	{
		host = tabhost;
	}

	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
	    if (action.equals("com.gardenor.musicplayer.meta_changed")) {
	    	host.currentAudioId = intent.getLongExtra("audio_id", -1L);
	    	host.currentFavoriteId = intent.getLongExtra("favorite_id", -1L);
	    	host.refreshTab( host.scrollTab.getCurrentTabTag() );
	    }
	}
}
