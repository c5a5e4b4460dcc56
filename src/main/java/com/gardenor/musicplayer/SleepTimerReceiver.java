/*
 * Handles the sleep timer broadcasts for the playback service. Set computes a wall-clock trigger
 * time and restarts the tick runnable. Cancel clears the trigger and stops ticking. Expiry pauses
 * playback and asks the device to sleep.
 */
package com.gardenor.musicplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

class SleepTimerReceiver extends BroadcastReceiver
{
	final CWMusicPlayerPlaybackService service;

	SleepTimerReceiver(CWMusicPlayerPlaybackService playbackservice)
	{
		service = playbackservice;
	}

	public void onReceive(Context context, Intent intent) {
		if ("com.gardenor.musicplayer.set_sleep_timer".equals(intent.getAction())) {
			long millis = intent.getLongExtra("com.gardenor.musicplayer.sleep_timer_value", -1L);
			// A missing or non-positive value keeps the previous trigger time but still restarts
			// ticking; 60000 sets the trigger one minute from now.
			if (millis > 0) service.mTriggerTime = (System.currentTimeMillis() + millis);
			// Removing the runnable before posting it leaves only one tick pending.
			service.timerHandler.removeCallbacks(service.timerRunnable);
			service.timerHandler.post(service.timerRunnable);
			MediaUtils.setSleepTimerActive(true);
		} else if ("com.gardenor.musicplayer.cancel_sleep_timer".equals(intent.getAction())) {
			service.mTriggerTime = -1L;
			MediaUtils.setSleepTimerActive(false);
			service.timerHandler.removeCallbacks(service.timerRunnable);
		} else if ("com.gardenor.musicplayer.sleep_timer".equals(intent.getAction())) {
			service.pause();
			MediaUtils.setSleepTimerActive(false);
			
			PowerManager pm = (PowerManager) service.getSystemService(Context.POWER_SERVICE);
            try {
            	// A failure here is logged and swallowed, so the pause above still stands.
            	pm.goToSleep(0); 
			} catch (Exception e) {
				Log.d("CWMusicPlayer", "Failed to goToSleep() - " + e.getMessage());
			}
		}
	}
}
