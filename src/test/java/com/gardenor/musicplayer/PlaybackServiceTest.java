/*
 * Exercises the playback service through each route the app uses to reach it: binder calls, its
 * own and the stock music command broadcasts, media-button broadcasts with the start intents they
 * produce, the widget, call and focus changes, storage broadcasts, a binder proxy, the ongoing
 * notification and the cover loader thread. setUp seeds four tracks whose durations rise by one
 * second per track, so playing() names the file that was opened, and then creates and binds a
 * service. startService() is called again after controller.destroy() to check what a new instance
 * restores. In these tests the play state reads 0 after play, 1 after pause and 2 after stop, and
 * most steps idle the main looper before asserting.
 */
package com.gardenor.musicplayer;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The playback service started and driven as the screens drive it: through its binder, its
 * command broadcasts and start intents, the media-button receiver and the widget. Four tracks:
 * A1-A3 of album A by X in folder a/, B1 of album B by Y in folder b/; each track's duration in
 * seconds (3 to 6) tells which file the player really has.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackServiceTest {
    /**
     * Prefix of this app's command actions; names appended to it, such as next, ff and rew, form
     * the full action.
     */
    private static final String CMD = "com.gardenor.musicplayer.musicservicecommand.";

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private Application app;
    /**
     * Paths and ids indexed by track: 0 to 2 are A1 to A3 in a/, and 3 is B1 in b/.
     */
    private final String[] paths = new String[4];
    private final long[] ids = new long[4];
    private ServiceController<CWMusicPlayerPlaybackService> controller;
    private CWMusicPlayerPlaybackService service;
    private PlaybackService binder;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestMedia.install();
        String[] names = {"a/a1.mp3", "a/a2.mp3", "a/a3.mp3", "b/b1.mp3"};
        for (int i = 0; i < 4; i++) {
            File f = new File(dir.getRoot(), names[i]);
            f.getParentFile().mkdirs();
            f.createNewFile();
            paths[i] = f.getPath();
            // A duration of 3000 + 1000*i ms gives A1 3 s, A2 4 s, A3 5 s and B1 6 s; each title
            // is the album letter plus a number.
            ids[i] = TestMedia.addTrack(paths[i], (i < 3 ? "A" : "B") + (i < 3 ? i + 1 : 1),
                    i < 3 ? "X" : "Y", i < 3 ? "A" : "B", 3000 + 1000 * i);
        }
        startService();
    }

    private void startService() {
        // Only create() runs here; start intents arrive later through press(), and calling this
        // again after destroy() gives a new instance that has to read saved state.
        controller = Robolectric.buildService(CWMusicPlayerPlaybackService.class).create();
        service = controller.get();
        // The result of onBind is wrapped through the stub's asInterface, so these calls stay
        // in-process.
        binder = ICWMusicPlayerPlaybackServiceStub.asInterface(
                service.onBind(new Intent(app, CWMusicPlayerPlaybackService.class)));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Enqueues a category from a track and plays it, as the player's playDefault does. */
    private void playCategory(int kind, String name, long id) throws Exception {
        // Stopping first gives every call the state that playDefault starts from, and the call
        // must report success.
        binder.stop();
        assertTrue(binder.playCategory(kind, name, id));
        binder.play();
        idle();
    }

    /** The seconds of the file the player has open. */
    private int playing() throws Exception {
        // 3 to 6 for A1 to B1, from the durations seeded in setUp.
        return binder.getPlayerDurationSeconds();
    }

    private boolean sent(String action) {
        // Scans every broadcast the app has sent since the test began, so a match may come from an
        // earlier step.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (i.getAction().equals("com.gardenor.musicplayer." + action)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The same scan, but it returns the last matching intent, or null when none was sent.
     */
    private Intent lastSent(String action) {
        Intent found = null;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (i.getAction().equals("com.gardenor.musicplayer." + action)) {
                found = i;
            }
        }
        return found;
    }

    private void command(Intent intent) {
        // Each command gets the current uptime as event_time before it is broadcast.
        app.sendBroadcast(intent.putExtra("event_time", SystemClock.uptimeMillis()));
        idle();
    }

    private void endOfTrack() throws Exception {
        // Advancing the clock 100 ms past the current track's duration lets its end pass; for A1
        // that is 3100 ms.
        idleFor(binder.getDuration() + 100);
    }

    // 1. Categories and files

    @Test
    public void playsEachCategoryKindFromTheGivenTrack() throws Exception {
        // Kind 1 with no name, starting on A3 (5 s).
        playCategory(1, null, ids[2]);
        assertEquals(0, binder.getPlayState());
        assertEquals("A3", binder.getTitle());
        assertEquals(5, playing());
        assertEquals(ids[2], binder.getAudioId());

        long albumA = binder.getAlbumId();
        // Kind 2 takes the album id as text and starts on A2 (4 s).
        playCategory(2, String.valueOf(albumA), ids[1]);
        assertEquals(4, playing());

        // Kind 3 takes the artist id as text and starts on A1.
        playCategory(3, String.valueOf(binder.getArtistId()), ids[0]);
        assertEquals(3, playing());
        assertEquals("X", binder.getArtist());

        // Kind 0 needs no name; starting on B1 gives the 6 s file and its path.
        playCategory(0, null, ids[3]);
        assertEquals(6, playing());
        assertEquals(paths[3], binder.getPath());

        Uri lists = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
        ContentValues v = new ContentValues();
        v.put("name", "mix");
        // The new playlist's id is the last path segment of the URI that the insert returns.
        long list = Long.parseLong(app.getContentResolver().insert(lists, v).getLastPathSegment());
        // B1 gets play order 0 and A2 gets 1; kind 4 then starts on A2 rather than on the list's
        // first track.
        for (int i : new int[] {3, 1}) {
            v = new ContentValues();
            v.put("audio_id", ids[i]);
            v.put("play_order", i == 3 ? 0 : 1);
            app.getContentResolver().insert(
                    MediaStore.Audio.Playlists.Members.getContentUri("external", list), v);
        }
        playCategory(4, String.valueOf(list), ids[1]);
        assertEquals(4, playing());
        assertEquals(4, binder.getCategoryKind());
        assertEquals(String.valueOf(list), binder.getCategoryName());
    }

    @Test
    public void playsAFileByPath() throws Exception {
        // Opening by path starts playing without any category call.
        binder.openFile(paths[3]);
        assertEquals(0, binder.getPlayState());
        assertEquals(6, playing());
    }

    // 2. Controls

    @Test
    public void playPauseStopNextPreviousAndWinding() throws Exception {
        playCategory(1, null, ids[0]);
        binder.pause();
        assertEquals(1, binder.getPlayState());
        binder.play();
        assertEquals(0, binder.getPlayState());

        // The player's next button and left fling: skipToNext.
        idleFor(1000);
        // Skipping ahead from A1 gives A2 and broadcasts anim_next; skipping back broadcasts
        // anim_prev.
        binder.skipToNext(SystemClock.uptimeMillis());
        idle();
        assertEquals("A2", binder.getTitle());
        assertEquals(4, playing());
        assertTrue(sent("anim_next"));
        idleFor(1000);
        binder.skipToPrevious(SystemClock.uptimeMillis());
        idle();
        assertEquals("A1", binder.getTitle());
        assertTrue(sent("anim_prev"));

        idleFor(1000);
        command(new Intent(CMD + "next"));
        assertEquals("A2", binder.getTitle());
        idleFor(1000);
        // The stock music command action with a command extra is handled like this app's own
        // previous action.
        command(new Intent("com.android.music.musicservicecommand").putExtra("command", "previous"));
        assertEquals("A1", binder.getTitle());
        assertEquals(0, binder.getPlayState());

        // A 3 s track winds by 2 s steps whatever the interval asked.
        command(new Intent(CMD + "ff").putExtra("repeat_interval", 5000L));
        assertEquals(2000, binder.getPosition());
        command(new Intent(CMD + "rew"));
        assertEquals(0, binder.getPosition());

        // togglepause on the stock action pauses playback; stop then gives state 2 and a
        // playstate_stop broadcast.
        command(new Intent("com.android.music.musicservicecommand").putExtra("command", "togglepause"));
        assertEquals(1, binder.getPlayState());
        binder.stop();
        assertEquals(2, binder.getPlayState());
        assertTrue(sent("playstate_stop"));
    }

    // 3. End of track

    @Test
    public void endOfTrackMovesOnAndTheEndOfTheListStops() throws Exception {
        // Album A from A2: the first end moves to A3 and keeps playing, and the second reaches the
        // end of the album and stops on A3.
        playCategory(2, String.valueOf(albumOf(0)), ids[1]);
        endOfTrack();
        assertEquals("A3", binder.getTitle());
        assertEquals(0, binder.getPlayState());
        endOfTrack();
        assertEquals(2, binder.getPlayState());
        assertEquals("A3", binder.getTitle());
        assertTrue(sent("playstate_stop"));
    }

    private long albumOf(int i) {
        Cursor c = MediaUtils.queryAudio(app, ids[i]);
        c.moveToFirst();
        long album = c.getLong(6);
        c.close();
        return album;
    }

    @Test
    public void repeatCurrentBoundaryOneAndShuffle() throws Exception {
        playCategory(1, null, ids[0]);
        // Repeat mode 1 replays A1 when it ends.
        binder.setRepeatMode(1);
        endOfTrack();
        assertEquals("A1", binder.getTitle());
        assertEquals(0, binder.getPlayState());

        binder.setRepeatMode(0);
        // With repeat off, boundary mode 1 stops at the end of A1 without moving on.
        binder.setBoundaryMode(1);
        endOfTrack();
        assertEquals(2, binder.getPlayState());
        assertEquals("A1", binder.getTitle());

        // Shuffle puts the playing track first, then plays each other one once.
        binder.setBoundaryMode(0);
        playCategory(1, null, ids[0]);
        // Shuffle is switched on while A1 plays; each of the next three ends brings a title not
        // yet heard, and the fourth end stops playback.
        binder.setShuffleMode(1);
        HashSet<String> heard = new HashSet<>();
        heard.add(binder.getTitle());
        for (int i = 0; i < 3; i++) {
            endOfTrack();
            assertTrue(heard.add(binder.getTitle()));
        }
        endOfTrack();
        assertEquals(2, binder.getPlayState());

        // A list opened on a chosen track while shuffle is on plays it first, then the others.
        for (int run = 0; run < 5; run++) {
            playCategory(1, null, ids[2]);
            assertEquals("A3", binder.getTitle());
            heard.clear();
            heard.add("A3");
            for (int i = 0; i < 3; i++) {
                endOfTrack();
                assertTrue(heard.add(binder.getTitle()));
            }
        }
    }

    @Test
    public void anUnplayableFileShowsThePopupAndTheQueueMovesOn() throws Exception {
        // A file the player cannot open: its row exists, the player knows no media for it.
        ContentValues v = new ContentValues();
        v.put("_data", new File(dir.getRoot(), "a/a0.mp3").getPath());
        v.put("title", "A0");
        v.put("album", "A");
        v.put("artist", "X");
        // The row's id is parsed from the URI the insert returns; the file at that path is never
        // created here.
        long bad = Long.parseLong(app.getContentResolver()
                .insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v).getLastPathSegment());
        playCategory(1, null, bad);
        // The popup broadcast carries the ERROR_FILE text under popup_message; idling then lets
        // the queue move on to A1, which plays.
        Intent popup = lastSent("show_popup");
        assertEquals(app.getString(R.string.ERROR_FILE), popup.getStringExtra("popup_message"));
        idle();
        assertEquals("A1", binder.getTitle());
        assertEquals(0, binder.getPlayState());
    }

    // 4. Seek, A-B, speed, kept modes

    @Test
    public void seekLoopRangeAndSpeed() throws Exception {
        playCategory(1, null, ids[3]);
        // On B1 (6 s), a seek to 1000 ms is read back after idling.
        binder.seek(1000);
        idle();
        assertEquals(1000, binder.getPosition());
        // Setting a loop range of 2000 to 3000 ms moves playback to its start.
        binder.setLoopRange(2000, 3000);
        idle();
        assertEquals(2000, binder.getPosition());
        assertEquals(2000, binder.getLoopStart());
        assertEquals(3000, binder.getLoopEnd());
        // Without the loop, 1600 ms more would put playback at 3600 ms; a position under 3000
        // shows it went back to the loop start.
        idleFor(1600);
        assertTrue(binder.getPosition() < 3000);
        // -1 for both ends clears the range.
        binder.setLoopRange(-1, -1);
        assertEquals(-1, binder.getLoopStart());

        // The speed reads back as set, and playback keeps going.
        binder.setPlaySpeed(150000);
        assertEquals(150000, binder.getPlaySpeed());
        assertEquals(0, binder.getPlayState());
    }

    @Test
    public void modesSpeedAndLastTrackAreRestoredByANewService() throws Exception {
        playCategory(2, String.valueOf(albumOf(0)), ids[1]);
        binder.setRepeatMode(1);
        binder.setShuffleMode(1);
        binder.setBoundaryMode(2);
        binder.setPlaySpeed(120000);
        // Destroying the service and creating a new one checks that the modes, the speed, the
        // category and the track were kept.
        controller.destroy();

        startService();
        assertEquals(1, binder.getRepeatMode());
        assertEquals(1, binder.getShuffleMode());
        assertEquals(2, binder.getBoundaryMode());
        assertEquals(120000, binder.getPlaySpeed());
        assertEquals(2, binder.getCategoryKind());
        assertEquals("A2", binder.getTitle());
        // The restored service holds A2, stopped; play() then opens the 4 s file.
        assertEquals(2, binder.getPlayState());
        binder.play();
        idle();
        assertEquals(4, playing());

        // The all-songs list comes back on its last track, and the folder loop keeps to its folder.
        binder.setRepeatMode(0);
        // Boundary mode 2 is still set from above and repeat is now off; the new service comes
        // back on B1, and a skip stays on B1.
        playCategory(0, null, ids[3]);
        controller.destroy();
        startService();
        assertEquals("B1", binder.getTitle());
        idleFor(1000);
        binder.skipToNext(SystemClock.uptimeMillis());
        idle();
        assertEquals("B1", binder.getTitle());
    }

    // 5. Favorites and deleting

    @Test
    public void bookmarkPlaysFromItAndDeletedFavoritesLeaveTheQueue() throws Exception {
        for (int i = 0; i < 3; i++) {
            playCategory(1, null, ids[i]);
            // A1's favorite gets a bookmark at 1500 ms, and A2 and A3 get -1.
            binder.addFavorite(i == 0 ? 1500 : -1);
        }
        // As the player resumes a chosen favorite: stop, playCategory, bookmark, play.
        binder.stop();
        // Kind 5 with no name and no track; restoreBookmark then puts A1 at 1500 ms before play.
        binder.playCategory(5, null, -1);
        binder.restoreBookmark();
        binder.play();
        idle();
        assertEquals(3, playing());
        assertEquals(1500, binder.getPosition());
        // The playing favorite is A1's; A3's is taken to be two ids later, because the three were
        // added in order.
        long first = binder.getFavoriteId();

        // Deleting A3's favorite re-reads the queue; deleting the playing one stops on the next.
        binder.removeFavorite(first + 2);
        binder.removeFavorite(first);
        idle();
        assertEquals(2, binder.getPlayState());
        assertEquals("A2", binder.getTitle());
        binder.play();
        idle();
        // Nothing follows once A2 ends, since A3's favorite was removed.
        endOfTrack();
        assertEquals(2, binder.getPlayState());
        assertEquals("A2", binder.getTitle());
    }

    @Test
    public void deletingThePlayingTrackRemovesItAndMovesOn() throws Exception {
        playCategory(1, null, ids[1]);
        // Afterwards the row is gone from the media query, and the queue stops on the next track,
        // A3.
        binder.deleteTrack(ids[1]);
        idle();
        Cursor c = MediaUtils.queryAudio(app, ids[1]);
        assertEquals(0, c.getCount());
        c.close();
        assertEquals("A3", binder.getTitle());
        assertEquals(2, binder.getPlayState());

        // Deleting an album's last track, playing, goes back to the album's first.
        playCategory(2, String.valueOf(albumOf(0)), ids[2]);
        // Deleting A3 while it plays in album A leaves A1, the album's first track.
        binder.deleteTrack(ids[2]);
        idle();
        assertEquals("A1", binder.getTitle());
    }

    // 6. Media buttons

    private void press(int keyCode, int... repeats) {
        // All events share one time stamp; each extra down carries the given repeat count, as a
        // held key does.
        long t = SystemClock.uptimeMillis();
        List<KeyEvent> events = new ArrayList<>();
        events.add(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, keyCode, 0));
        for (int r : repeats) {
            events.add(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, keyCode, r));
        }
        events.add(new KeyEvent(t, t, KeyEvent.ACTION_UP, keyCode, 0));
        for (KeyEvent e : events) {
            // Each event is sent as an ordered broadcast, one at a time, with the looper idled
            // after each.
            app.sendOrderedBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                    .putExtra(Intent.EXTRA_KEY_EVENT, e), null);
            idle();
        }
        // A second passes before the started-service intents are read.
        idleFor(1000);
        // The system starts the service with the receiver's intents.
        Intent started;
        // Each intent the receiver started the service with is fed to this same service instance,
        // with start id 1, until none remain.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            controller.withIntent(started).startCommand(0, 1);
        }
        idle();
    }

    @Test
    public void mediaButtonsToggleSkipAndALongPressOpensThePlayerOnce() throws Exception {
        // The category is queued without play; the headset hook key then starts playback.
        binder.playCategory(1, null, ids[0]);
        press(KeyEvent.KEYCODE_HEADSETHOOK);
        assertEquals(0, binder.getPlayState());
        press(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals("A2", binder.getTitle());
        press(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertEquals("A1", binder.getTitle());
        press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertEquals(1, binder.getPlayState());

        // Held: the player opens once however long; this app is not in the foreground.
        shadowOf((android.app.ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.emptyList());
        // With no running processes set above, the app does not count as in the foreground;
        // activities started earlier are cleared, so only this press's are seen.
        shadowOf(app).clearNextStartedActivities();
        // A down with repeats 1, 2 and 3, then an up, must start exactly one activity, the
        // playback screen.
        press(KeyEvent.KEYCODE_HEADSETHOOK, 1, 2, 3);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(CWMusicPlayerPlayback.class.getName(), opened.getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    // 7. Widget

    @Test
    public void widgetShowsThePlayingTrackAndFollowsIt() throws Exception {
        playCategory(1, null, ids[0]);
        // The widget is created with the big album layout, and the looper is idled before its
        // views are read.
        int widget = shadowOf(AppWidgetManager.getInstance(app))
                .createWidget(CWMusicPlayerAppWidgetProvider.class, R.layout.widget_big_album);
        idle();
        TextView title = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widget)
                .findViewById(R.id.widget_title);
        TextView summary = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widget)
                .findViewById(R.id.widget_summary);
        assertEquals("A1", title.getText().toString());
        // The summary is the artist, a dash and the album.
        assertEquals("X - A", summary.getText().toString());

        binder.skipToNext(SystemClock.uptimeMillis());
        idle();
        // The widget's view is fetched again after the skip to read the new title.
        title = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widget)
                .findViewById(R.id.widget_title);
        assertEquals("A2", title.getText().toString());
    }

    // 8. Calls and audio focus

    @Test
    public void aCallOrALossOfFocusPausesAndPlaybackResumesAfter() throws Exception {
        playCategory(1, null, ids[0]);
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing call pauses playback, and the return to idle resumes it because the pause came
        // from the call.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertEquals(1, binder.getPlayState());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(0, binder.getPlayState());

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The listener given with the service's last focus request is called directly with each
        // focus change.
        AudioManager.OnAudioFocusChangeListener focus =
                shadowOf(audio).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertEquals(1, binder.getPlayState());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(0, binder.getPlayState());

        // Paused by the user: a call's end does not start playback.
        binder.pause();
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(1, binder.getPlayState());
    }

    // 9. Storage

    @Test
    public void unmountStopsMountReopensAndScannerNewsIsPassedOn() throws Exception {
        playCategory(1, null, ids[0]);
        // The card URI is the external storage directory, and its state is set before each
        // broadcast.
        Uri card = Uri.fromFile(Environment.getExternalStorageDirectory());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, card));
        idle();
        assertEquals(2, binder.getPlayState());
        assertTrue(sent("playstate_stop"));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, card));
        // Scanner start and finish are passed on as mediascan_started and mediascan_finished
        // broadcasts.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_STARTED, card));
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED, card));
        idle();
        assertTrue(sent("mediascan_started"));
        assertTrue(sent("mediascan_finished"));
        // Playing again after the mount opens A1 (3 s).
        binder.play();
        idle();
        assertEquals(0, binder.getPlayState());
        assertEquals(3, playing());
    }

    // 10. Binder across processes

    @Test
    public void callsThroughTheProxyReachTheService() throws Exception {
        // The proxy wraps the service's binder, as a client in another process would hold it.
        PlaybackService remote = new PlaybackServiceProxy(binder.asBinder());
        assertTrue(remote.playCategory(2, String.valueOf(albumOf(0)), ids[1]));
        remote.play();
        idle();
        assertEquals("A2", remote.getTitle());
        assertEquals(ids[1], remote.getAudioId());
        assertEquals(0, remote.getPlayState());
        remote.setLoopRange(1000, 2500);
        // The loop range set through the proxy is read straight from the service object.
        assertEquals(1000, service.getLoopStart());
        assertEquals(2500, remote.getLoopEnd());
        // With prefs suspended, the repeat mode reads 1.
        remote.setPrefsSuspended(true);
        assertEquals(1, remote.getRepeatMode());
    }

    // 11. Notifications

    @Test
    public void theOngoingNotificationOpensThePlayer() throws Exception {
        playCategory(1, null, ids[0]);
        // Playing puts the service in the foreground with an ongoing notification whose content
        // intent has the PLAYBACK_VIEWER action; pausing takes it out of the foreground.
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertNotNull(n);
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals("com.gardenor.musicplayer.PLAYBACK_VIEWER",
                shadowOf(n.contentIntent).getSavedIntent().getAction());
        binder.pause();
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    // 12. Art loader

    @Test
    public void theArtLoaderGoesOnWhenAnAlbumIsQueuedWhileItRunsItsIdleTasks() throws Exception {
        // The latch needs two runs of the post task: the first run queues album A and resumes the
        // worker, and the second run shows the worker went on.
        CoverLoaderThread loader = new CoverLoaderThread();
        CountDownLatch runs = new CountDownLatch(2);
        // As the cover flow queues covers and resumes the loader from its own thread.
        loader.setPostTask(() -> {
            if (runs.getCount() == 2) {
                loader.addToQueue(albumOf(0));
                loader.resumeWorker();
            }
            runs.countDown();
        });
        loader.setContext(app);
        // The context is set before the worker starts, and the test waits up to 10 s for both
        // runs.
        loader.startWorker();
        assertTrue(runs.await(10, SECONDS));
    }
}
