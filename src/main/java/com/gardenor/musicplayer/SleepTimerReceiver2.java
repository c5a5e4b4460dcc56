package com.gardenor.musicplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Updates the sleep timer summary in the settings screen, and reports when the timer is cancelled
 * or fires.
 */
class SleepTimerReceiver2
extends BroadcastReceiver
{
	final CWSettings settings;

	SleepTimerReceiver2(CWSettings paramCWSettings)
	{
		super();
		settings = paramCWSettings;
	}

	@Override
	public void onReceive(Context paramContext, Intent paramIntent)
	{
		String pAction = paramIntent.getAction();
		if ((!"com.gardenor.musicplayer.check_sleep_timer".equals(pAction))) {
			// The cancel action and the timer action both end in the same stop callback. Any other
			// action is ignored.
			if ((!"com.gardenor.musicplayer.cancel_sleep_timer".equals(pAction)) && (!"com.gardenor.musicplayer.sleep_timer".equals(pAction))) {
				return;
			}
			settings.onSleepTimerStopped();
			return;

		}
		else {
			long sTimeSetValue = paramIntent.getLongExtra("com.gardenor.musicplayer.sleep_timer_value", -1L);
			// A missing extra defaults to -1, so the summary is left as it is.
			if (sTimeSetValue > 0L) {
				long tempTime = sTimeSetValue / 1000L;
				long sFormat = tempTime;

				String toastText;

				// more than a minute left: show minutes, otherwise seconds
				if (tempTime > 60L) {
					// 125000 ms gives 125 s, and 125/60+1 shows 3. Exactly 60 s falls into the
					// seconds branch and shows 61.
					sFormat = tempTime / 60L + 1L;
					toastText = settings.getString(R.string.sleep_timer_minutes_left);
				} else {
					toastText = settings.getString(R.string.sleep_timer_seconds_left);
					sFormat++;
				}
				settings.sleepTimerPreference.setSummary(String.format(toastText, Long.valueOf(sFormat)));
			}
			return;
		}
	}
}
