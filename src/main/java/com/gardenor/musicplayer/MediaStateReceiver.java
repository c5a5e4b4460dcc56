/*
 * Reacts to storage and media scanner broadcasts on behalf of the playback service. Unmount or
 * eject stops playback, closes the player, clears the media cache and restores the last played
 * item. Mount reopens the player. Scanner start and finish are relayed as the app's own state
 * broadcasts, and a finished scan on mounted storage also refreshes the cache, media index and
 * cover art.
 */
package com.gardenor.musicplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class MediaStateReceiver extends BroadcastReceiver {
    final CWMusicPlayerPlaybackService service;

    MediaStateReceiver(CWMusicPlayerPlaybackService playbackservice) {
        service = playbackservice;
    }

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (Intent.ACTION_MEDIA_UNMOUNTED.equals(action) || Intent.ACTION_MEDIA_EJECT.equals(action)) {
        	service.stopPlayback(true, true);
        	
        	// close the mediaplayer
        	service.mediaPlayer.close();
        	
        	MediaUtils.resetMediaCache();
    		
        	service.restoreLastPlaying();
        	service.sendStateAction("com.gardenor.musicplayer.meta_changed");

        } else if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
        	service.mediaPlayer.open();
        		
        } else if (Intent.ACTION_MEDIA_SCANNER_STARTED.equals(action)) {
        	service.sendStateAction("com.gardenor.musicplayer.mediascan_started");

        } else if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)) {
        	// Refresh work runs only if storage is mounted, but mediascan_finished is sent either
        	// way, so listeners learn that the scan ended.
        	if (MediaUtils.getStorageState(context).equals(Intent.ACTION_MEDIA_MOUNTED)) {
                MediaUtils.refreshMediaCache();
                service.restoreLastPlaying();
                service.sendStateAction("com.gardenor.musicplayer.meta_changed");
        		
                MediaUtils.updateMediaIndex(context);
                MediaUtils.updateCoverArt(context);
            }
            service.sendStateAction("com.gardenor.musicplayer.mediascan_finished");
        }
    }
}
