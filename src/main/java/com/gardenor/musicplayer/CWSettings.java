package com.gardenor.musicplayer;

import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.TimePicker;

/**
 * The settings screen: the preferences that PrefsHelper reads, and the sleep timer, which the
 * service runs. Checking the timer opens the time picker; unchecking it cancels the timer.
 */
public class CWSettings extends PreferenceActivity implements OnTimeSetListener,
		Preference.OnPreferenceChangeListener {
	CheckBoxPreference sleepTimerPreference;
	private SettingsSleepTimerReceiver sleepTimerReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings_preferences);
		sleepTimerPreference = (CheckBoxPreference) findPreference("pref_key_sleep_timer");
		sleepTimerPreference.setChecked(MediaUtils.isSleepTimerActive());
		sleepTimerPreference.setOnPreferenceChangeListener(this);

		// The service's countdown, its cancel and its end update the timer while the screen is up.
		sleepTimerReceiver = new SettingsSleepTimerReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.gardenor.musicplayer.check_sleep_timer");
		filter.addAction("com.gardenor.musicplayer.cancel_sleep_timer");
		filter.addAction("com.gardenor.musicplayer.sleep_timer");
		registerReceiver(sleepTimerReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(sleepTimerReceiver);
		super.onDestroy();
	}

	/**
	 * The timer is checked only once a time is set in the picker.
	 */
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		if (Boolean.TRUE.equals(newValue)) {
			new CWTimePickerDialog(this, this, 0, 0, true).show();
			return false;
		}
		sendBroadcast(new Intent("com.gardenor.musicplayer.cancel_sleep_timer"));
		return true;
	}

	/**
	 * The picked hours and minutes are the timer's duration. 0:00 sets nothing, as the service
	 * would fire at once.
	 */
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		long millis = (long) (60 * hourOfDay + minute) * 60 * 1000;
		if (millis > 0) {
			Intent intent = new Intent("com.gardenor.musicplayer.set_sleep_timer");
			intent.putExtra("com.gardenor.musicplayer.sleep_timer_value", millis);
			sendBroadcast(intent);
			sleepTimerPreference.setChecked(true);
		}
	}

	void onSleepTimerStopped() {
		sleepTimerPreference.setChecked(false);
		sleepTimerPreference.setSummary(R.string.pref_sleep_timer_summary);
	}
}
