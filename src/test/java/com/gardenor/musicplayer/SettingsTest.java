/*
 * Before each test, a ten-minute track is registered and played through the bound service, after
 * the static sleep-timer flag is cleared so no timer carries over from an earlier test. Helpers
 * click preference rows through the settings list's adapter, turn the sleep-timer dialog's
 * TimePicker, parse the seconds left from the preference summary, and send media-button
 * broadcasts. The tests cover the stored defaults and their effect on the player after it returns,
 * the countdown that pauses playback, the cases where the timer never fires, and how two
 * media-button preferences change which service intents start. Every helper idles the main looper
 * so posted work finishes before the asserts.
 */
package com.gardenor.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TimePicker;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

/**
 * The settings screen as the player's menu opens it, with the service running a track: its
 * preferences, the sleep timer, and the media-button preferences. The sleep timer reads
 * System.currentTimeMillis, which follows Robolectric's clock only in instrumented classes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.gardenor.musicplayer")
public class SettingsTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Bound in startPlaying and shared by playing() and by the tests that pause and resume.
     */
    private PlaybackService service;

    /** The service playing a ten-minute track, as the player starts it. */
    @Before
    public void startPlaying() throws Exception {
        TestMedia.install();
        // Clears the static timer flag first, because it would otherwise outlive the previous
        // test.
        MediaUtils.setSleepTimerActive(false);
        File f = dir.newFile("a.mp3");
        long id = TestMedia.addTrack(f.getPath(), "A", "X", "Al", 600000);
        service = ICWMusicPlayerPlaybackServiceStub.asInterface(TestMedia.startService().get()
                .onBind(new Intent(app, CWMusicPlayerPlaybackService.class)));
        // Queues the added track by its id; play then starts it, and idle lets the posted work
        // finish.
        service.playCategory(1, null, id);
        service.play();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the preference's row as the user does. */
    static void click(CWSettings settings, String key) {
        ListView list = settings.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Compares by identity, since the adapter's items are the Preference objects; a key
            // without a row clicks nothing but still idles.
            if (adapter.getItem(i) == settings.findPreference(key)) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
            }
        }
        idle();
    }

    /** Checks the sleep timer, turns the picker to h:m and presses its set button. */
    static void setSleepTimer(CWSettings settings, int h, int m) {
        click(settings, "pref_key_sleep_timer");
        // The latest dialog is the one the click on the timer row has just opened.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TimePicker picker = dialog.findViewById(R.id.sleep_timer_picker);
        picker.setHour(h);
        picker.setMinute(m);
        // Idling here applies the picker's change handling, such as the title and the 2:00 cap,
        // before the set button reads it.
        idle();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static int secondsLeft(CWSettings settings) {
        String summary = settings.sleepTimerPreference.getSummary().toString();
        assertTrue(summary, summary.endsWith(" seconds left"));
        // Takes the number before the first space, e.g. "59 seconds left" gives 59; any other
        // summary fails the assert above.
        return Integer.parseInt(summary.substring(0, summary.indexOf(' ')));
    }

    private boolean playing() throws Exception {
        // A play state of 0 is counted as playing.
        return service.getPlayState() == 0;
    }

    @Test
    public void settingsFromThePlayersMenuAreKeptAndAppliedOnReturn() throws Exception {
        CWMusicPlayerPlayback player = Robolectric.buildActivity(CWMusicPlayerPlayback.class).setup().get();
        shadowOf(player).clickMenuItem(R.id.menu_setttings);
        ShadowActivity.IntentForResult opened = shadowOf(player).getNextStartedActivityForResult();
        CWSettings settings = Robolectric.buildActivity(CWSettings.class, opened.intent).setup().get();
        String[] keys = { "pref_key_media_button_use", "pref_key_media_button_ff_rew",
                "pref_key_landscape_use", "pref_key_show_options", "pref_key_show_background",
                "pref_key_block_sleep_mode", "pref_key_sleep_timer", "pref_key_sleep_timer_auto_disable" };
        // The expected defaults, in the order of keys: the first four checked, the last four
        // unchecked.
        boolean[] shown = { true, true, true, true, false, false, false, false };
        for (int i = 0; i < keys.length; i++) {
            assertEquals(keys[i], shown[i], ((CheckBoxPreference) settings.findPreference(keys[i])).isChecked());
        }
        // These three clicks flip the controls off and the background and sleep blocking on.
        click(settings, "pref_key_show_options");
        click(settings, "pref_key_show_background");
        click(settings, "pref_key_block_sleep_mode");
        // the timer is not a stored preference
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("pref_key_sleep_timer"));
        settings.finish();
        // The result is cancelled with no data, yet the player is expected to apply the changed
        // settings when it returns.
        shadowOf(player).receiveResult(opened.intent, Activity.RESULT_CANCELED, null);
        idle();

        // With show_options now unchecked, the control panel is hidden as INVISIBLE.
        assertEquals(View.INVISIBLE, player.findViewById(R.id.control_panel).getVisibility());
        // Constant states are compared because the two drawables are separate objects that share
        // the same image.
        assertSame(player.mCurrentAlbumViewBackground.getDrawable().getConstantState(),
                player.mArtPanel.getBackground().getConstantState());
        // With block_sleep_mode checked, the service holds a wake lock.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void sleepTimerCountsDownOnTheScreenThenPausesPlayback() throws Exception {
        CWSettings settings = Robolectric.buildActivity(CWSettings.class).setup().get();
        setSleepTimer(settings, 0, 1);
        assertTrue(settings.sleepTimerPreference.isChecked());
        // the service's ticks count down from a minute; SettingsSleepTimerReceiver shows them rounded up
        assertEquals(60, secondsLeft(settings), 1);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(30, secondsLeft(settings), 1);
        assertTrue(playing());
        // 30 + 31 = 61 seconds have now passed, just past the one-minute timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertFalse(playing());
        assertFalse(settings.sleepTimerPreference.isChecked());
        assertEquals(settings.getString(R.string.pref_sleep_timer_summary),
                settings.sleepTimerPreference.getSummary());
    }

    @Test
    public void timerOffAutoDisabledOrZeroNeverPauses() throws Exception {
        CWSettings settings = Robolectric.buildActivity(CWSettings.class).setup().get();
        setSleepTimer(settings, 0, 1);
        // Clicking the checked timer turns it off; after 90 seconds playback still runs.
        click(settings, "pref_key_sleep_timer");
        assertFalse(MediaUtils.isSleepTimerActive());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        assertTrue(playing());

        // 0:00 sets nothing, and the picker holds at most 2:00
        setSleepTimer(settings, 0, 0);
        assertFalse(settings.sleepTimerPreference.isChecked());
        assertTrue(playing());
        // the picker's title follows the time turned, also when it holds it at 2:00
        click(settings, "pref_key_sleep_timer");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TimePicker picker = dialog.findViewById(R.id.sleep_timer_picker);
        picker.setHour(1);
        picker.setMinute(30);
        idle();
        // The optional leading 0 accepts an hour shown with or without padding.
        assertTrue(shadowOf(dialog).getTitle().toString().matches("0?1:30.*"));
        picker.setHour(3);
        idle();
        // Turning to 3 hours is capped, so the title reads 2:00.
        assertTrue(shadowOf(dialog).getTitle().toString().matches("0?2:00.*"));
        dialog.cancel();
        setSleepTimer(settings, 3, 30);
        Intent set = null;
        // Keeps the last set_sleep_timer broadcast, which is the one sent for 3:30.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            set = i.getAction().endsWith("set_sleep_timer") ? i : set;
        }
        // 3:30 is sent capped: 2 × 60 × 60 × 1000 = 7,200,000 ms.
        assertEquals(2 * 60 * 60 * 1000L, set.getLongExtra("com.gardenor.musicplayer.sleep_timer_value", 0));
        click(settings, "pref_key_sleep_timer");

        // With auto-disable checked, pausing playback unchecks the timer, so after resuming 90
        // seconds pass with no pause.
        click(settings, "pref_key_sleep_timer_auto_disable");
        setSleepTimer(settings, 0, 1);
        service.pause();
        idle();
        assertFalse(settings.sleepTimerPreference.isChecked());
        service.play();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        assertTrue(playing());
    }

    /** A press, or a hold with repeats, of a media button; returns the services it starts. */
    private List<Intent> press(int keyCode, int repeats) {
        long t = SystemClock.uptimeMillis();
        // Sends repeats + 1 DOWN events with repeat counts 0..repeats, then one UP; for repeats 2
        // that is DOWN 0, 1, 2 and UP 3.
        for (int r = 0; r <= repeats + 1; r++) {
            app.sendOrderedBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
                    new KeyEvent(t, t, r <= repeats ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, keyCode, r)), null);
            idle();
        }
        // Advancing one second lets any delayed handling of the hold start its services.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        List<Intent> started = new ArrayList<>();
        Intent i;
        // Drains the started-service queue in order, so every call sees only its own starts.
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            started.add(i);
        }
        return started;
    }

    @Test
    public void mediaButtonPreferencesChangeWhatTheButtonsDo() {
        CWSettings settings = Robolectric.buildActivity(CWSettings.class).setup().get();
        // Clears the starts made during setup so that only the presses are counted.
        shadowOf(app).clearStartedServices();
        List<Intent> held = press(KeyEvent.KEYCODE_MEDIA_NEXT, 2);
        // By default a held next button starts three services, the second of them fast-forward.
        assertEquals(3, held.size());
        assertEquals("com.gardenor.musicplayer.musicservicecommand.ff", held.get(1).getAction());

        click(settings, "pref_key_media_button_ff_rew");
        held = press(KeyEvent.KEYCODE_MEDIA_NEXT, 2);
        // With ff_rew turned off, the same hold starts only one service, carrying the command
        // "next".
        assertEquals(1, held.size());
        assertEquals("next", held.get(0).getStringExtra("command"));

        click(settings, "pref_key_media_button_use");
        // With media-button use turned off, the headset button starts nothing.
        assertTrue(press(KeyEvent.KEYCODE_HEADSETHOOK, 0).isEmpty());
    }
}
