/*
 * Each run computes the time left until the service's trigger time. While it is positive, it
 * broadcasts the remaining milliseconds and reposts itself one second later. At zero or below, it
 * broadcasts sleep_timer and stops ticking.
 */
package com.gardenor.musicplayer;

import android.content.Intent;

class SleepTimerTick implements Runnable
{
    final CWMusicPlayerPlaybackService service;

   SleepTimerTick(CWMusicPlayerPlaybackService playbackservice)
   {
      service = playbackservice;
   }

   public void run()
   {
      long timeleft = service.mTriggerTime - System.currentTimeMillis();
      if (timeleft > 0) {
          Intent i = new Intent("com.gardenor.musicplayer.check_sleep_timer");
          i.putExtra("com.gardenor.musicplayer.sleep_timer_value", timeleft);
          service.sendBroadcast(i);
          service.timerHandler.removeCallbacks(service.timerRunnable);
          service.timerHandler.postDelayed(service.timerRunnable, 1000L);
      } else {
    	  service.sendBroadcast(new Intent("com.gardenor.musicplayer.sleep_timer"));
    	  service.timerHandler.removeCallbacks(service.timerRunnable);
      }
   }
}
