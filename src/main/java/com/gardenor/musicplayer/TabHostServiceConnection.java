/*
 * On binding, wraps the binder as the playback service interface, reads the current audio and
 * favorite ids through the host, refreshes the shown tab and applies the current storage state. On
 * disconnect, it clears the service reference.
 */
package com.gardenor.musicplayer;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class TabHostServiceConnection implements ServiceConnection
{
	final CWMusicPlayerBrowserTabHost host;

	TabHostServiceConnection(CWMusicPlayerBrowserTabHost tabhost)
	{
		host = tabhost;
	}

	public void onServiceConnected(ComponentName classname, IBinder obj) {
		host.playbackService = ICWMusicPlayerPlaybackServiceStub.asInterface(obj);
		host.currentAudioId = host.getAudioId();
	    host.currentFavoriteId = host.getFavoriteId();
	    
	    host.refreshTab( host.scrollTab.getCurrentTabTag() );
	    CWMusicPlayerBrowserTabHost.handleMediaState(host, MediaUtils.getStorageState( host.getApplicationContext() ) );
	}

	public void onServiceDisconnected(ComponentName classname) {
		host.playbackService = null;
	}
}
