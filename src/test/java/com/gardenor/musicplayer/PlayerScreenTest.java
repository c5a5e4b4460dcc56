/*
 * Robolectric tests drive the player activity, as the launcher or another app starts it, against a
 * live playback service whose binder they query. setUp registers three empty track files with the
 * test media store; open() creates the service, wraps its binder, runs the activity up to resumed,
 * then delivers the service start the activity requested and drains the main looper. Tests click
 * views, dispatch touch and key events, and advance the looper clock to let playback time pass,
 * then compare the screen's views with the service getters. Static builders write ID3, Ogg and
 * segment-frame byte images that the lyrics display parses. tearDown destroys the activity before
 * the service.
 */
package com.gardenor.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrevio.Codec;
import com.syrevio.KeyState;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The player screen started as the launcher starts it, bound to the real playback service (created
 * by the host, as Android does for the screen's startService and bindService). Three tracks:
 * Alpha of album First and Beta of album Second by Ann, Gamma of album Third by Bob, 200, 210
 * and 220 s long.
 * The licence gate refuses here, so every screen is already finishing; the rest runs as usual.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerScreenTest {
    /**
     * A fresh folder per test, so each test's track files, art and lyric images start out empty
     * and are removed afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled in setUp; index i of paths and ids belongs to row i of the tags table, so 0 is Alpha,
     * 1 Beta and 2 Gamma.
     */
    private final String[] paths = new String[3];
    private final long[] ids = new long[3];
    /**
     * The next four fields are set only by open(), so tearDown finds them null in a test that
     * never opens the screen.
     */
    private ServiceController<CWMusicPlayerPlaybackService> service;
    private PlaybackService binder;
    private ActivityController<CWMusicPlayerPlayback> controller;
    private CWMusicPlayerPlayback player;

    @Before
    public void setUp() throws Exception {
        TestMedia.install();
        MediaUtils.resetMediaCache();
        // Each row is title, artist, album, in the order addTrack takes them.
        String[][] tags = { { "Alpha", "Ann", "First" }, { "Beta", "Ann", "Second" },
                { "Gamma", "Bob", "Third" } };
        for (int i = 0; i < 3; i++) {
            // The file is named after the title, e.g. "Alpha.mp3", and is empty until a test
            // writes tag bytes into it.
            paths[i] = tmp.newFile(tags[i][0] + ".mp3").getPath();
            // The duration in ms is 200000 + 10000 * i: 200000, 210000 and 220000, the 200, 210
            // and 220 s named above.
            ids[i] = TestMedia.addTrack(paths[i], tags[i][0], tags[i][1], tags[i][2],
                    200000 + 10000 * i);
        }
    }

    @After
    public void tearDown() {
        // The activity is walked down from resumed through pause and stop before destroy, and
        // before the service goes, the reverse of the order open builds them.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        if (service != null) {
            service.destroy();
        }
    }

    /**
     * The order matters: the service must exist before the activity binds, and the activity must
     * have run setup before its start request can be read back from the shadow application.
     */
    private CWMusicPlayerPlayback open(Intent intent) {
        service = TestMedia.startService();
        // onBind is called directly and its binder wrapped with the stub's asInterface, giving the
        // tests the same interface the screen talks to.
        binder = ICWMusicPlayerPlaybackServiceStub.asInterface(
                service.get().onBind(new Intent(app, CWMusicPlayerPlaybackService.class)));
        controller = Robolectric.buildActivity(CWMusicPlayerPlayback.class, intent).setup();
        player = controller.get();
        // getNextStartedService takes the intent the screen passed to startService off the
        // shadow's queue and replays it as start command id 1 with no flags, since Robolectric
        // does not deliver it on its own.
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
        // Drains work the screen and service posted while starting, so tests see the opened state.
        idle();
        return player;
    }

    private CWMusicPlayerPlayback open() {
        // The package's launch intent, the one the home screen would send.
        return open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    private static void idle() {
        // Runs every task due now without moving the clock; idleFor below moves the paused main
        // looper clock forward and runs what falls due on the way.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long ms) {
        // Tests use this to let playback time pass: 3000 ms while playing brings the elapsed
        // seconds digit to 3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private View view(int id) {
        return player.findViewById(id);
    }

    private void click(int id) {
        // The click's handlers may post work, so the looper is drained before the test reads
        // state.
        view(id).performClick();
        idle();
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private int level(int id) {
        // The digit views show a number through their drawable's level, so the level is the digit.
        return ((ImageView) view(id)).getDrawable().getLevel();
    }

    private static void touch(View v, int action, float x, long downTime) {
        // Every event of one gesture shares the same downTime so the view sees one gesture; y is
        // fixed at 10 and the meta state at 0.
        MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, 10, 0);
        v.dispatchTouchEvent(e);
        // The event came from the pool, so it is returned after dispatch.
        e.recycle();
    }

    private void fling(View v, float dx) {
        long down = SystemClock.uptimeMillis();
        // A rightward drag starts near the left edge and a leftward one at 200, so the path stays
        // over the view.
        float x = dx > 0 ? 5 : 200;
        touch(v, MotionEvent.ACTION_DOWN, x, down);
        // Three moves and a release, 10 ms apart, each a quarter further: for dx = -150 from 200
        // the x values run 162.5, 125, 87.5 and 50 at the release.
        for (int i = 1; i <= 4; i++) {
            idleFor(10);
            touch(v, i < 4 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, x + dx * i / 4, down);
        }
        idle();
    }

    /** Returns from the activity the screen started, with the given result, as Android does. */
    private void returnFrom(Intent started, int requestCode, int resultCode, Intent data) {
        // Pause and stop model the screen leaving the foreground while the started activity runs;
        // receiveResult then matches the result to the start recorded for that intent and calls
        // onActivityResult, and restart and resume bring the screen back.
        controller.pause().stop();
        shadowOf(player).receiveResult(started, resultCode, data);
        controller.restart().resume();
        idle();
    }

    private Intent startedActivity() {
        // Each call takes one recorded start off the queue, so consecutive calls return
        // consecutive starts and null once none are left.
        return shadowOf(player).getNextStartedActivity();
    }

    private void assertPlaying(String title) throws Exception {
        // The label and the service title must agree, and state 0 is what the service reports
        // after a play click; a pause click gives 1.
        assertEquals(title, text(R.id.title_name));
        assertEquals(title, binder.getTitle());
        assertEquals(0, binder.getPlayState());
    }

    @Test
    public void opensOnTheCurrentTrackWithItsArtBehindTheLicenceGate() throws Exception {
        // A 40 by 30 PNG; its width of 40 identifies it later when the screen shows it.
        File art = tmp.newFile("first.png");
        FileOutputStream out = new FileOutputStream(art);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        ContentValues v = new ContentValues();
        // The album-art row ties this image to the album of the first track, the one the screen
        // opens on.
        v.put("album_id", albumId(ids[0]));
        v.put("_data", art.getPath());
        app.getContentResolver().insert(Uri.parse("content://media/external/audio/albumart"), v);

        open();
        // The refused licence leaves the screen finishing and shows the retry toast, yet the views
        // below are still filled.
        assertTrue(player.isFinishing());
        assertEquals(app.getString(R.string.retry_later), ShadowToast.getTextOfLatestToast());
        // The service's artist and album getters give the album and the artist, and the screen's
        // second and third buttons open the album and the artist browser: labels and targets agree.
        assertEquals("Alpha", text(R.id.title_name));
        assertEquals("First", text(R.id.artist_name));
        assertEquals("Ann", text(R.id.album_name));
        // 200 s: 0:03:20 in the total digits, 0:00:00 elapsed
        assertEquals(3, level(R.id.total_min_ones_digit));
        // 200 s is 3 min 20 s, so the minutes ones digit is 3 and the seconds tens digit is 2.
        assertEquals(2, level(R.id.total_sec_tens_digit));
        assertEquals(0, level(R.id.elapsed_sec_ones_digit));
        // The front art holds the inserted image at its full 40 px width.
        BitmapDrawable front = (BitmapDrawable) player.mCurrentAlbumViewBackground.getDrawable();
        assertEquals(40, front.getBitmap().getWidth());

        // The background option, re-applied when the settings screen returns.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(PrefsHelper.PREF_KEY_SHOW_BACKGROUND, true).commit();
        // The menu id keeps the spelling the resource uses.
        shadowOf(player).clickMenuItem(R.id.menu_setttings);
        Intent settings = startedActivity();
        assertEquals(CWSettings.class.getName(), settings.getComponent().getClassName());
        // The settings screen comes back with RESULT_OK and no data, which is when the screen
        // re-reads the background option stored above.
        returnFrom(settings, 2, Activity.RESULT_OK, null);
        // With the option on, the background layer carries the same 40 px wide album image.
        BitmapDrawable back = (BitmapDrawable) view(R.id.layer_background).getBackground();
        assertEquals(40, back.getBitmap().getWidth());
    }

    private long albumId(long audioId) {
        // Column 6 of the audio cursor holds the album id; the track must exist, since moveToFirst
        // is not checked, and the cursor is closed before returning.
        Cursor c = MediaUtils.queryAudio(app, audioId);
        c.moveToFirst();
        long album = c.getLong(6);
        c.close();
        return album;
    }

    @Test
    public void playPauseAndTheTrackButtons() throws Exception {
        open();
        // The screen opens stopped, so the first toggle starts playback.
        click(R.id.playToggle);
        assertPlaying("Alpha");
        // Three seconds of clock while playing show 0:00:03 in the elapsed digits.
        idleFor(3000);
        assertEquals(3, level(R.id.elapsed_sec_ones_digit));
        click(R.id.playToggle);
        assertEquals(1, binder.getPlayState());
        // Playback is resumed so the next and previous buttons are tried while playing.
        click(R.id.playToggle);

        click(R.id.next_button);
        // One second lets the service switch tracks and the screen catch up.
        idleFor(1000);
        assertPlaying("Beta");
        // the new art came in over the old one
        assertEquals(View.VISIBLE, player.mCurrentAlbumViewBackground.getVisibility());
        // 210 s
        assertEquals(3, level(R.id.total_min_ones_digit));
        // 210 s is 3 min 30 s, so the minutes ones digit stays 3 and the seconds tens digit
        // becomes 3.
        assertEquals(3, level(R.id.total_sec_tens_digit));
        click(R.id.previous_button);
        idleFor(1000);
        assertPlaying("Alpha");
    }

    @Test
    public void holdingTheButtonsWindsAndAFlingSkips() throws Exception {
        open();
        click(R.id.playToggle);
        View next = view(R.id.next_button);
        long down = SystemClock.uptimeMillis();
        // Holding next for 1.5 s instead of clicking must wind the position, and by at least two 5
        // s steps, as the check after release shows.
        touch(next, MotionEvent.ACTION_DOWN, 5, down);
        idleFor(1500);
        touch(next, MotionEvent.ACTION_UP, 5, down);
        idle();
        // wound forward in 5 s steps, and the release is no click to the next track
        assertTrue(binder.getPosition() >= 10000);
        assertPlaying("Alpha");
        // The wound position is kept so the hold on previous can be seen to wind back below it.
        int wound = binder.getPosition();
        View previous = view(R.id.previous_button);
        down = SystemClock.uptimeMillis();
        touch(previous, MotionEvent.ACTION_DOWN, 5, down);
        idleFor(1000);
        touch(previous, MotionEvent.ACTION_UP, 5, down);
        idle();
        assertTrue(binder.getPosition() < wound);
        assertPlaying("Alpha");

        // The art's touch area takes swipes: a leftward fling of 150 px skips to the next track
        // and a rightward one returns to the previous.
        fling(view(R.id.icon_border_touch), -150);
        idleFor(1000);
        assertPlaying("Beta");
        fling(view(R.id.icon_border_touch), 150);
        idleFor(1000);
        assertPlaying("Alpha");
    }

    @Test
    public void seeksByTouchAndDpadAndSetsAbRepeat() throws Exception {
        open();
        click(R.id.playToggle);
        // Play then pause, so the position only changes where the seek bar puts it.
        click(R.id.playToggle);
        MySeekBar bar = (MySeekBar) view(R.id.seek_bar);
        long down = SystemClock.uptimeMillis();
        // A tap and release at a quarter of the bar's width on a 200 s track seeks to about 50000
        // ms, within 2000.
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 4f, down);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() / 4f, down);
        idle();
        int a = binder.getPosition();
        assertEquals(50000, a, 2000);
        // The bar's progress is in ms too, so it equals the service position.
        assertEquals(a, bar.getProgress());

        // B at A is too close: both points go
        click(R.id.repeat_ab);
        // The second press comes at the same position as the first, and both the service and the
        // screen's point A go back to -1.
        click(R.id.repeat_ab);
        assertEquals(-1, binder.getLoopStart());
        assertEquals(-1, player.mPointA);
        // A, then one D-pad step (a twentieth of 200 s) later B
        click(R.id.repeat_ab);
        idleFor(300);
        // One D-pad step moves a twentieth of 200000 ms, so the position becomes a + 10000, where
        // B is then set.
        bar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        idle();
        assertEquals(a + 10000, binder.getPosition());
        click(R.id.repeat_ab);
        assertEquals(a, binder.getLoopStart());
        assertEquals(a + 10000, binder.getLoopEnd());
        // touches outside the range are held to it
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() - 1, down);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() - 1, down);
        idle();
        assertEquals(a + 10000, binder.getPosition());
        // A press with both points set clears the loop on the service.
        click(R.id.repeat_ab);
        assertEquals(-1, binder.getLoopStart());
        assertEquals(-1, binder.getLoopEnd());
    }

    @Test
    public void modesAndTheSpeedPanel() throws Exception {
        // The first track in path order, alone in its folder, is the one the start plays.
        File delta = new File(tmp.newFolder("0"), "Delta.mp3");
        delta.createNewFile();
        // Delta runs 230 s, in its own folder "0".
        TestMedia.addTrack(delta.getPath(), "Delta", "Dan", "Fourth", 230000);
        open();
        // Each mode button steps its service mode one value per click; the loop mode goes 1, 2 and
        // back to 0 on its third press.
        click(R.id.repeat_mode);
        assertEquals(1, binder.getRepeatMode());
        click(R.id.shuffle_mode);
        assertEquals(1, binder.getShuffleMode());
        click(R.id.loop_mode);
        assertEquals(1, binder.getBoundaryMode());
        click(R.id.loop_mode);
        assertEquals(2, binder.getBoundaryMode());
        // the folder loop keeps to the playing track's folder
        click(R.id.next_button);
        assertEquals("Delta", binder.getTitle());
        click(R.id.loop_mode);
        assertEquals(0, binder.getBoundaryMode());

        // The speed button shows the panel, and the level buttons change the service speed in
        // steps of 10000: one up gives 110000, two down from there 90000, shown as 9 in the low
        // digit.
        click(R.id.jet_effect_button);
        assertEquals(View.VISIBLE, view(R.id.jet_effect_panel).getVisibility());
        click(R.id.effect_level_up);
        assertEquals(110000, binder.getPlaySpeed());
        click(R.id.effect_level_down);
        click(R.id.effect_level_down);
        assertEquals(90000, binder.getPlaySpeed());
        assertEquals(9, level(R.id.jet_effect_low_digit));
        // Reset hides the panel but leaves the speed at 90000.
        click(R.id.effect_level_reset);
        assertEquals(View.INVISIBLE, view(R.id.jet_effect_panel).getVisibility());
        assertEquals(90000, binder.getPlaySpeed());

        // The system's speed settings do not exist here: the screen carries on.
        shadowOf(app).checkActivities(true);
        click(R.id.jet_effect);
        assertNull(startedActivity());
    }

    /** An MP3 whose ID3 USLT frame holds timed lyric lines (times in 10 ms), in the tag's format. */
    private static byte[] lyricsTag(String[] lines, int[] times) throws Exception {
        // The frame body is a 70-byte head with a marker and a flag byte, then one record per
        // line: six bytes carrying the time in two 7-bit groups and the text's byte length, then
        // the UTF-16LE text.
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(new byte[6]);
        body.write("[sync]".getBytes("US-ASCII"));
        body.write(new byte[10]);
        body.write(1);
        // 6 + 6 + 10 + 1 = 23 bytes are written so far, so 47 zero bytes pad the head to 70.
        body.write(new byte[70 - body.size()]);
        for (int i = 0; i < lines.length; i++) {
            byte[] text = lines[i].getBytes("UTF-16LE");
            // The time goes in as its low 7 bits then the rest: 600 gives 88 and 4, since 4 * 128
            // + 88 = 600; a single length byte limits each line to 255 text bytes.
            body.write(new byte[] { 8, 0, 32, (byte) (times[i] & 127), (byte) (times[i] >> 7),
                    (byte) text.length });
            body.write(text);
        }
        return id3(frame("USLT", body.toByteArray(), new byte[0]));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void showsSynchronizedLyricsFromTheTrackAndTogglesTheOverlay() throws Exception {
        // Overwrites Alpha's empty file, so the track the screen opens on carries the lyrics.
        FileOutputStream out = new FileOutputStream(paths[0]);
        out.write(lyricsTag(new String[] { "one", "two", "three", "four", "five", "six" },
                new int[] { 100, 200, 300, 400, 500, 600 }));
        out.close();
        open();
        assertTrue(player.mIsLyricsSupported);
        click(R.id.playToggle);
        idleFor(500);
        // Half a second in, ahead of the first line's 1 s, no line is shown.
        assertEquals("", text(R.id.lyrics_line1));
        // a page of four lines from the first one's time, the next page from its first one's
        idleFor(1000);
        // At 1.5 s the page holds lines one to four; the next page starts at five, so at 5.5 s it
        // holds five and six and the rest of its rows are blank.
        assertEquals("one", text(R.id.lyrics_line1));
        assertEquals("four", text(R.id.lyrics_line4));
        // the page's last row stands inside the panel
        int[] row = new int[2];
        int[] panel = new int[2];
        // Window coordinates let the bottom of the fourth row be compared with the bottom of the
        // panel.
        view(R.id.lyrics_line4_back).getLocationInWindow(row);
        view(R.id.lyrics_panel).getLocationInWindow(panel);
        assertTrue(row[1] + view(R.id.lyrics_line4_back).getHeight()
                <= panel[1] + view(R.id.lyrics_panel).getHeight());
        idleFor(4000);
        assertEquals("five", text(R.id.lyrics_line1));
        assertEquals("six", text(R.id.lyrics_line2));
        assertEquals("", text(R.id.lyrics_line3));

        // the lyrics overlay opened with the track; a tap on the art closes and reopens it
        assertEquals(View.VISIBLE, player.mInfoLayout.getVisibility());
        // Each tap on the art toggles the lyrics overlay while the info text stays hidden.
        player.mCurrentAlbumViewBackground.performClick();
        assertEquals(View.GONE, player.mInfoLayout.getVisibility());
        player.mCurrentAlbumViewBackground.performClick();
        assertEquals(View.VISIBLE, player.mInfoLayout.getVisibility());
        assertEquals(View.GONE, player.mInfoText.getVisibility());

        // A track without lyrics toggles the info text instead.
        click(R.id.next_button);
        idleFor(1000);
        assertFalse(player.mIsLyricsSupported);
        player.mCurrentAlbumViewBackground.performClick();
        assertEquals(View.VISIBLE, player.mInfoText.getVisibility());
        assertEquals(View.GONE, player.mInfoLayout.getVisibility());
    }

    /**
     * An Ogg file whose LDB=USLT comment holds timed lines in UTF-8 up to the file's end, cut by a
     * page header at byte pageAt of the lines.
     */
    private static byte[] oggLyrics(String[] lines, int[] times, int pageAt) throws Exception {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (int i = 0; i < lines.length; i++) {
            byte[] text = lines[i].getBytes("UTF-8");
            // The same six-byte records as the ID3 builder, here with UTF-8 text.
            data.write(new byte[] { 8, 0, 32, (byte) (times[i] & 127), (byte) (times[i] >> 7),
                    (byte) text.length });
            data.write(text);
        }
        byte[] d = data.toByteArray();
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        file.write("OggS".getBytes("US-ASCII"));
        file.write(new byte[400]);
        file.write("LDB=USLT".getBytes("US-ASCII"));
        // The comment's data length goes in 7-bit groups, high group first.
        file.write(new byte[] { 0, 0, (byte) (d.length >> 7), (byte) (d.length & 127) });
        file.write(new byte[8]);
        file.write("[sync]".getBytes("US-ASCII"));
        file.write(new byte[10]);
        file.write(1);
        file.write(new byte[47]);
        // The second "OggS" header and its 40 zero bytes are spliced into the data, which the
        // reader must skip; with pageAt 20 the cut falls one byte into the 4-byte character of
        // line two, whose record spans bytes 9 to 22.
        file.write(d, 0, pageAt);
        file.write("OggS".getBytes("US-ASCII"));
        file.write(new byte[40]);
        file.write(d, pageAt, d.length - pageAt);
        return file.toByteArray();
    }

    /** The segment frame's codec: each byte as two nibbles over the key's offset, turned by position. */
    private static byte[] seal(KeyState key, byte[] plain) {
        // For each plain byte, every value x from 0 to 255 is split into two nibbles, each raised
        // by the key's offset, and run through the codec at position 2p; the first pair that
        // yields the byte is kept, so the output is twice the input's length.
        byte[] out = new byte[plain.length * 2];
        byte[] one = new byte[1];
        for (int p = 0; p < plain.length; p++) {
            for (int x = 0; x < 256; x++) {
                byte[] in = { (byte) ((x >> 4) + key.keyOffset), (byte) ((x & 15) + key.keyOffset) };
                new Codec().transformBlock(key, in, 2, one, 0, p << 1);
                if (one[0] == plain[p]) {
                    out[2 * p] = in[0];
                    out[2 * p + 1] = in[1];
                    break;
                }
            }
        }
        return out;
    }

    /** An MP3 whose XLDB frame holds one segment per line, line i sung from times[i] to times[i + 1] ms. */
    private static byte[] segmentTag(String[] lines, int[] times) throws Exception {
        // The head carries two flag bytes and the six key bytes at 54 to 59, and the same bytes
        // initialise the key used to seal the records.
        byte[] head = new byte[70];
        head[8] = 1;
        head[11] = 1;
        byte[] keyBytes = { (byte) 0x80, 0x70, (byte) 0x80, 0x70, (byte) 0x82, 0x72 };
        System.arraycopy(keyBytes, 0, head, 54, 6);
        KeyState key = new KeyState();
        new Codec().initKey(key, 0x7F0000, keyBytes);
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        for (int i = 0; i < lines.length; i++) {
            byte[] text = seal(key, lines[i].getBytes("UTF-8"));
            // size counts 12 bytes of the record plus the sealed text.
            int size = 12 + text.length;
            // times holds one entry more than lines: times[i + 1] is where line i ends.
            int s = times[i] + 0x7F0000;
            int e = times[i + 1] + 0x7F0000;
            // Each time, raised by the same constant, is split into 7-bit groups written low
            // group, next group, the bits from 21 up, then bits 14 to 20.
            plain.write(new byte[] { 8, 0, (byte) (size >> 7), (byte) (size & 127), 0, 0,
                    0, (byte) (s & 127), (byte) (s >> 7 & 127), (byte) (s >> 21), (byte) (s >> 14 & 127),
                    0, (byte) (e & 127), (byte) (e >> 7 & 127), (byte) (e >> 21), (byte) (e >> 14 & 127),
                    (byte) (text.length >> 7), (byte) (text.length & 127) });
            plain.write(text);
        }
        // The whole record stream, whose texts are already sealed, is sealed once more.
        byte[] data = seal(key, plain.toByteArray());
        return id3(frame("XLDB", head, data));
    }

    /** An ID3 frame with the given id, whose body is head followed by data. */
    private static byte[] frame(String id, byte[] head, byte[] data) throws Exception {
        // The frame size is a plain 4-byte big-endian count of head plus data, unlike the 7-bit
        // groups of the tag size; a 20000-byte body gives 0, 0, 78, 32.
        int body = head.length + data.length;
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(id.getBytes("US-ASCII"));
        frame.write(new byte[] { (byte) (body >> 24), (byte) (body >> 16), (byte) (body >> 8),
                (byte) body, 0, 0 });
        frame.write(head);
        frame.write(data);
        return frame.toByteArray();
    }

    /** An ID3 tag around the given frames. */
    private static byte[] id3(byte[] frames) throws Exception {
        int size = frames.length;
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        // Version 3.0 with no flags, and a size counting only the frames, not these 10 header
        // bytes, written in four 7-bit groups.
        file.write(new byte[] { 'I', 'D', '3', 3, 0, 0, (byte) (size >> 21 & 127),
                (byte) (size >> 14 & 127), (byte) (size >> 7 & 127), (byte) (size & 127) });
        file.write(frames);
        return file.toByteArray();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tagLyricsAreReadWhole() throws Exception {
        open();
        // The display is driven directly, apart from playback: prepareFile reads a file and
        // renderAt draws the page for a time in ms.
        LyricsDisplay lyrics = player.mLyricsView;
        // An Ogg comment that a page header cuts, with a four-byte character in a line.
        String ogg = Files.write(tmp.newFile("Song.ogg").toPath(), oggLyrics(new String[] { "one",
                "two \uD83C\uDFB5", "three", "four", "five", "sixteen" },
                new int[] { 100, 200, 300, 400, 500, 600 }, 20)).toString();
        // prepareFile returns 1 for both kinds of timed line lyrics here, 2 for the segment frame
        // and 0 when a file has none.
        assertEquals(1, lyrics.prepareFile(ogg));
        // At 1.5 s the first page holds one to four, so the line cut by the page header comes back
        // whole in row 2.
        lyrics.renderAt(1500, true);
        assertEquals("two \uD83C\uDFB5", text(R.id.lyrics_line2));
        assertEquals("three", text(R.id.lyrics_line3));
        lyrics.renderAt(5500, true);
        assertEquals("five", text(R.id.lyrics_line1));
        assertEquals("sixteen", text(R.id.lyrics_line2));
        assertEquals("", text(R.id.lyrics_line3));

        // A tag with a large picture frame ahead of the lyrics frame; a line longer than a row wraps.
        byte[] tag = lyricsTag(new String[] { "i will be waiting here for you all my life long",
                "two" }, new int[] { 100, 200 });
        ByteArrayOutputStream frames = new ByteArrayOutputStream();
        // A 20000-byte picture frame comes first, and the lyric tag's frame is copied in without
        // its own 10-byte header so both sit in one tag.
        frames.write(frame("APIC", new byte[20000], new byte[0]));
        frames.write(tag, 10, tag.length - 10);
        String mp3 = Files.write(tmp.newFile("Pictured.mp3").toPath(), id3(frames.toByteArray()))
                .toString();
        assertEquals(1, lyrics.prepareFile(mp3));
        lyrics.renderAt(1500, true);
        // The first line is wider than a row, so it wraps after "you" and "two" moves down to row
        // 3.
        assertEquals("i will be waiting here for you", text(R.id.lyrics_line1));
        assertEquals("all my life long", text(R.id.lyrics_line2));
        assertEquals("two", text(R.id.lyrics_line3));

        // A .dcf whose key has no closing quote has no lyrics.
        String dcf = Files.write(tmp.newFile("Song.dcf").toPath(),
                "<head sync=mmp1234>".getBytes("US-ASCII")).toString();
        assertEquals(0, lyrics.prepareFile(dcf));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void segmentLyricsWrapOverRowsAndPages() throws Exception {
        open();
        LyricsDisplay lyrics = player.mLyricsView;
        // The row of 32 chars cuts this segment where, under the tag's key, its text holds a 4.
        String cut = "abcdefghijklmnopqrstuvwxyz012345bcdefghi";
        // 88 chars, cut by 32-char rows into 32, 32 and 24, filling rows 2 to 4 of the second
        // page.
        String wraps = "abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz"
                + "0123456789abcdefghijklmnop";
        String mp3 = Files.write(tmp.newFile("Segments.mp3").toPath(), segmentTag(new String[] {
                "one", "two", "three \uD83C\uDFB5", cut, wraps },
                new int[] { 100, 200, 300, 1000, 1400, 2000 })).toString();
        assertEquals(2, lyrics.prepareFile(mp3));
        // At 100 ms the first page holds one, two, three and the first 32 chars of the cut
        // segment.
        lyrics.renderAt(100, true);
        assertEquals("three \uD83C\uDFB5", text(R.id.lyrics_line3));
        assertEquals(cut.substring(0, 32), text(R.id.lyrics_line4));
        // Halfway through the row's part of the cut segment, half the row is highlighted.
        int width = 0;
        // The row's width is summed with the display's own per-character widths.
        for (char c : cut.substring(0, 32).toCharArray()) {
            width += lyrics.charWidth(c);
        }
        for (int i = 0; i < 8; i++) {
            // The cut segment runs 1000 to 1400 ms over 40 chars, so its first 32 take 320 ms and
            // their midpoint is 1160 ms.
            lyrics.renderAt(1160, false);
        }
        // The highlight is the back view's maximum width, half the row's width at that time.
        assertEquals(width / 2, ((TextView) view(R.id.lyrics_line4_back)).getMaxWidth());
        // The next page goes on with the rest of it, then wraps a long segment over three rows.
        for (int i = 0; i < 8; i++) {
            // At 3000 ms every segment, the last ending at 2000 ms, has passed, so the second page
            // is shown.
            lyrics.renderAt(3000, false);
        }
        assertEquals(cut.substring(32), text(R.id.lyrics_line1));
        assertEquals(wraps, text(R.id.lyrics_line2) + text(R.id.lyrics_line3)
                + text(R.id.lyrics_line4));
    }

    @Test
    public void menuItems() throws Exception {
        open();
        ShadowActivity screen = shadowOf(player);
        // The first time into a new playlist, the second time into the same one.
        screen.clickMenuItem(R.id.ae_add_to_playlist);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(name).getView()).setText("Mine");
        // Confirming the name dialog creates "Mine" with the current track in it.
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        screen.clickMenuItem(R.id.ae_add_to_playlist);
        assertEquals("Mine", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[0]);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Cursor lists = app.getContentResolver().query(
                MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, new String[] { "_id" }, null, null, null);
        // One playlist holding two rows: the same track added twice is kept twice, the last row
        // being the first track.
        assertEquals(1, lists.getCount());
        lists.moveToFirst();
        Cursor members = MediaUtils.queryPlaylistTracks(app, lists.getLong(0), null);
        assertEquals(2, members.getCount());
        members.moveToLast();
        assertEquals(ids[0], members.getLong(0));
        lists.close();
        members.close();

        screen.clickMenuItem(R.id.edit_item);
        // Edit opens the browser on the current track's id.
        Intent edit = startedActivity();
        assertEquals(CWMusicPlayerBrowserTabHost.class.getName(), edit.getComponent().getClassName());
        assertEquals(ids[0], edit.getLongExtra("audio_id", -1));

        click(R.id.playToggle);
        idleFor(4000);
        // After 4 s of play, confirming the order stores a favourites entry with the track id in
        // column 4 and the position, about 4000 ms within 300, in column 6.
        screen.clickMenuItem(R.id.menu_confirm_order);
        Cursor c = new FavoritesDatabase(app).queryEntries(FavoritesDatabase.allColumns, null);
        assertTrue(c.moveToFirst());
        assertEquals(ids[0], c.getLong(4));
        assertEquals(4000, c.getInt(6), 300);
        c.close();
        assertEquals(app.getString(R.string.playorder_confirmation), ((TextView) ShadowToast
                .getLatestToast().getView().findViewById(R.id.TextViewToastIcon)).getText().toString());

        screen.clickMenuItem(R.id.delete_item);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // After the delete is confirmed, a second lets the file, the media row and the track
        // change go through.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(1000);
        assertFalse(new File(paths[0]).exists());
        // moveToFirst is false once the row is gone, so the expression yields null.
        assertNull(MediaUtils.queryAudio(app, ids[0]).moveToFirst() ? "row" : null);
        // the service leaves the deleted track for the next one, and the screen follows
        assertEquals("Beta", binder.getTitle());
        assertEquals("Beta", text(R.id.title_name));
    }

    @Test
    public void nameButtonsOpenTheBrowserAndPlayWhatItReturns() throws Exception {
        open();
        // The button labelled with the album opens the browser on album kind 2 with the album id
        // as a string; the one labelled with the artist uses kind 3.
        click(R.id.artist_name);
        Intent album = startedActivity();
        assertEquals(2, album.getIntExtra("category_kind", -1));
        assertEquals(Long.toString(albumId(ids[0])), album.getStringExtra("category_name"));
        click(R.id.album_name);
        assertEquals(3, startedActivity().getIntExtra("category_kind", -1));
        // The title button opens kind 1 with the track id; this start is kept to return to later.
        click(R.id.title_name);
        Intent titles = startedActivity();
        assertEquals(1, titles.getIntExtra("category_kind", -1));
        assertEquals(ids[0], titles.getLongExtra("audio_id", -1));
        // The art border opens the browser tab host.
        click(R.id.icon_border);
        assertEquals(CWMusicPlayerBrowserTabHost.class.getName(),
                startedActivity().getComponent().getClassName());

        // Returning from the title browser with kind 1 and Gamma's id makes the screen play Gamma.
        returnFrom(titles, 0, Activity.RESULT_OK, new Intent().putExtra("category_kind", 1)
                .putExtra("audio_id", ids[2]));
        idleFor(1000);
        assertPlaying("Gamma");
    }

    @Test
    public void playsAFileHandedOverInEmbeddedMode() throws Exception {
        // A view intent with a file URI puts the screen in embedded mode, which hides the next
        // button and the art border.
        open(new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(paths[1]))));
        idleFor(1000);
        assertPlaying("Beta");
        assertTrue(player.mEmbeddedMode);
        assertEquals(View.INVISIBLE, view(R.id.next_button).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.icon_border).getVisibility());
        // the service keeps the user's modes aside while it plays for another app
        assertEquals(1, binder.getRepeatMode());
    }

    @Test
    public void searchResultsPlayOrOpenTheirAlbumOrArtist() throws Exception {
        open(new Intent(app, CWMusicPlayerPlayback.class).putExtra("search_track", ids[2]));
        idleFor(1000);
        assertPlaying("Gamma");
        // Both controllers are torn down here because the next open replaces them and tearDown
        // only handles the last pair.
        controller.pause().stop().destroy();
        service.destroy();

        open(new Intent(app, CWMusicPlayerPlayback.class).putExtra("search_album",
                albumId(ids[2])));
        // A searched album opens the album browser for a result, with request code 10.
        Intent album = startedActivity();
        assertEquals(2, album.getIntExtra("category_kind", -1));
        assertEquals(Long.toString(albumId(ids[2])), album.getStringExtra("category_name"));
        assertEquals(10, shadowOf(player).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void mediaScanDialogAndUnmountedMessage() throws Exception {
        ContentValues v = new ContentValues();
        v.put("volume", "external");
        // A row in the scanner table makes the media store report a scan in progress, and the
        // screen shows its scan dialog on opening.
        app.getContentResolver().insert(Uri.parse("content://media/none/media_scanner"), v);
        open();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.scan_progress_text),
                ((TextView) dialog.findViewById(R.id.message_view)).getText().toString());
        app.getContentResolver().delete(Uri.parse("content://media/none/media_scanner"), null, null);
        // Once the row is gone, the scan-finished broadcast closes the dialog.
        app.sendBroadcast(new Intent("com.gardenor.musicplayer.mediascan_finished"));
        idle();
        assertFalse(dialog.isShowing());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // With storage unmounted, a track-change broadcast shows the storage message in place of
        // the track.
        app.sendBroadcast(new Intent("com.gardenor.musicplayer.meta_changed"));
        idle();
        assertEquals(View.VISIBLE, view(R.id.message_text).getVisibility());
        assertEquals(app.getString(R.string.sdcard_inserted_no_popup_msg), text(R.id.message_text));
    }

    @Test
    public void popupFromTheServiceIsConfirmedOrDeclined() throws Exception {
        open();
        NotificationManager nm = (NotificationManager) app.getSystemService(Activity.NOTIFICATION_SERVICE);
        // The same popup is shown twice, once confirmed and once declined; the notification is
        // posted again each round.
        for (int button : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE }) {
            nm.notify(R.string.playback_notification, new Notification());
            app.sendBroadcast(new Intent("com.gardenor.musicplayer.show_popup")
                    .putExtra("popup_message", "Licence ends soon").putExtra("popup_need_confirm", true));
            idle();
            AlertDialog popup = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(popup.isShowing());
            assertEquals("Licence ends soon", shadowOf(popup).getMessage().toString());
            // Either button closes the popup and cancels the playback notification.
            popup.getButton(button).performClick();
            idle();
            assertFalse(popup.isShowing());
            assertNull(shadowOf(nm).getNotification(R.string.playback_notification));
        }
    }
}
