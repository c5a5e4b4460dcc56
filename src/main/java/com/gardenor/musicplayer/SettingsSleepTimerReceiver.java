package com.gardenor.musicplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Updates the sleep timer summary in the settings screen, and reports when the timer is cancelled
 * or fires.
 */
class SettingsSleepTimerReceiver
extends BroadcastReceiver
{
	final CWSettings settings;

	SettingsSleepTimerReceiver(CWSettings cwSettings)
	{
		super();
		settings = cwSettings;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ((!"com.gardenor.musicplayer.check_sleep_timer".equals(action))) {
			// The cancel action and the timer action both end in the same stop callback. Any other
			// action is ignored.
			if ((!"com.gardenor.musicplayer.cancel_sleep_timer".equals(action)) && (!"com.gardenor.musicplayer.sleep_timer".equals(action))) {
				return;
			}
			settings.onSleepTimerStopped();
			return;

		}
		else {
			long millis = intent.getLongExtra("com.gardenor.musicplayer.sleep_timer_value", -1L);
			// A missing extra defaults to -1, so the summary is left as it is.
			if (millis > 0L) {
				long seconds = millis / 1000L;
				long shownCount = seconds;

				String summaryFormat;

				// more than a minute left: show minutes, otherwise seconds
				if (seconds > 60L) {
					// 125000 ms gives 125 s, and 125/60+1 shows 3. Exactly 60 s falls into the
					// seconds branch and shows 61.
					shownCount = seconds / 60L + 1L;
					summaryFormat = settings.getString(R.string.sleep_timer_minutes_left);
				} else {
					summaryFormat = settings.getString(R.string.sleep_timer_seconds_left);
					shownCount++;
				}
				settings.sleepTimerPreference.setSummary(String.format(summaryFormat, Long.valueOf(shownCount)));
			}
			return;
		}
	}
}
