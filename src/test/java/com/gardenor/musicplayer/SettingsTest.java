package com.gardenor.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TimePicker;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Clicks the preference's row as the user does. */
    static void click(CWSettings settings, String key) {
        ListView list = settings.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == settings.findPreference(key)) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Checks the sleep timer, turns the picker to h:m and presses its set button. */
    static void setSleepTimer(CWSettings settings, int h, int m) {
        click(settings, "pref_key_sleep_timer");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TimePicker picker = dialog.findViewById(R.id.sleep_timer_picker);
        picker.setHour(h);
        picker.setMinute(m);
        shadowOf(Looper.getMainLooper()).idle();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Intent> broadcasts() {
        return shadowOf(app).getBroadcastIntents();
    }

    @Test
    public void preferencesShowPrefsHelperDefaultsAndKeepChanges() {
        CWSettings settings = Robolectric.buildActivity(CWSettings.class).setup().get();
        String[] keys = { "pref_key_media_button_use", "pref_key_media_button_ff_rew",
                "pref_key_landscape_use", "pref_key_show_options", "pref_key_show_background",
                "pref_key_block_sleep_mode", "pref_key_sleep_timer", "pref_key_sleep_timer_auto_disable" };
        boolean[] shown = { true, true, true, true, false, false, false, false };
        for (int i = 0; i < keys.length; i++) {
            assertEquals(keys[i], shown[i], ((CheckBoxPreference) settings.findPreference(keys[i])).isChecked());
        }
        click(settings, "pref_key_show_options");
        click(settings, "pref_key_show_background");
        click(settings, "pref_key_media_button_ff_rew");
        assertFalse(PrefsHelper.isShowOptions(app));
        assertTrue(PrefsHelper.isShowBackground(app));
        assertFalse(PrefsHelper.isMediaButtonFfRew(app));
        assertTrue(PrefsHelper.isMediaButtonUse(app));
        // the timer is not a stored preference
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("pref_key_sleep_timer"));
    }

    @Test
    public void pickedDurationSetsTheTimerAndZeroSetsNothing() {
        CWSettings settings = Robolectric.buildActivity(CWSettings.class).setup().get();
        setSleepTimer(settings, 0, 0);
        assertTrue(broadcasts().isEmpty());
        assertFalse(settings.sleepTimerPreference.isChecked());

        // the picker holds a duration of at most 2:00
        setSleepTimer(settings, 3, 30);
        assertEquals(1, broadcasts().size());
        assertEquals("com.gardenor.musicplayer.set_sleep_timer", broadcasts().get(0).getAction());
        assertEquals(2 * 60 * 60 * 1000L,
                broadcasts().get(0).getLongExtra("com.gardenor.musicplayer.sleep_timer_value", 0));
        assertTrue(settings.sleepTimerPreference.isChecked());

        click(settings, "pref_key_sleep_timer");
        assertEquals("com.gardenor.musicplayer.cancel_sleep_timer", broadcasts().get(1).getAction());
        assertFalse(settings.sleepTimerPreference.isChecked());
    }
}
