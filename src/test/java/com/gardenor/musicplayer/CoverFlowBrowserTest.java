/*
 * Drives the cover-flow album browser against a hosted playback service and checks what it shows
 * and does: which album it opens on, how drags settle, how a tap flips a cover to its track list,
 * back handling, the play/pause button, the scan dialog and the empty or unmounted states. Each
 * test first seeds albums with albums(), may start playback through the binder, and then calls
 * open(). open() builds the activity, delivers the service start it requested and sets up the
 * renderer. The touch, frame and view helpers read browser, glView and renderer, so they work only
 * after open().
 */
package com.gardenor.musicplayer;

import static android.os.Looper.getMainLooper;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.gardenor.musicplayer.coverflow.CWCoverFlowRenderer;

import gl.StandInGL;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import javax.microedition.khronos.opengles.GL11;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The cover-flow browser, started by the intent the player's album menu item sends (the
 * player's licence gate finishes it, and a finishing player opens nothing), with the playback
 * service hosted as Android would host it. Robolectric gives the GL view no surface, so the
 * tests play the GL thread's part: on the view's own GL thread, which also runs the events
 * queued to it, they hand the renderer the stand-in GL and draw frames 100 ms apart. Albums
 * "Album 0".. by "Artist 0".. have three tracks each.
 */
@RunWith(RobolectricTestRunner.class)
public class CoverFlowBrowserTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private final GL11 gl = StandInGL.create();
    /**
     * Track ids indexed by album, then by track, filled by albums(); ten albums of three tracks is
     * the most any test asks for.
     */
    private final long[][] tracks = new long[10][3];
    /**
     * Number of albums seeded so far, so a later albums(n) adds only the albums from albumCount up
     * to n-1.
     */
    private int albumCount;
    private ServiceController<CWMusicPlayerPlaybackService> service;
    private PlaybackService binder;
    private ActivityController<CWMusicPlayerMatrixBrowser> controller;
    private CWMusicPlayerMatrixBrowser browser;
    private CWCoverFlowRenderer renderer;
    private GLSurfaceView glView;

    @Before
    public void setUp() {
        TestMedia.install();
        // Android creates the service for startService and bindService; here the host does.
        service = TestMedia.startService();
        // Binder calls go straight to the hosted service object, the same one that open() later
        // hands the browser's start intent to.
        binder = ICWMusicPlayerPlaybackServiceStub.asInterface(
                service.get().onBind(new Intent(app, CWMusicPlayerPlaybackService.class)));
    }

    @After
    public void tearDown() {
        // Null when the test never called open(); otherwise the browser is paused, stopped and
        // destroyed before the service is.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        service.destroy();
    }

    private void albums(int count) throws Exception {
        // For example, albums(2) after albums(1) adds only album 1, as files 10.mp3, 11.mp3 and
        // 12.mp3 titled "Song 10" to "Song 12" by "Artist 1".
        for (; albumCount < count; albumCount++) {
            for (int t = 0; t < 3; t++) {
                tracks[albumCount][t] = TestMedia.addTrack(
                        tmp.newFile(albumCount + "" + t + ".mp3").getPath(), "Song " + albumCount + t,
                        "Artist " + albumCount, "Album " + albumCount, 100000);
            }
        }
    }

    private String albumOf(long audioId) {
        // The value in column 6 of the audio row is what these tests pass as the album category's
        // name and what they compare with getCategoryName.
        Cursor c = MediaUtils.queryAudio(app, audioId);
        c.moveToFirst();
        String album = Long.toString(c.getLong(6));
        c.close();
        return album;
    }

    /** Plays the track's album from it, as the browser's own track list does. */
    private void play(long audioId) throws Exception {
        // Kind 2 with that value queues the track's album and starts on audioId.
        binder.playCategory(2, albumOf(audioId), audioId);
        binder.play();
    }

    /** Runs r on the GL thread after the events queued before it, then the posted UI work. */
    private void onGl(Runnable r) throws Exception {
        // done is counted down only after r, since the view's GL queue runs events in order;
        // idling the main looper afterwards runs any UI work r posted.
        CountDownLatch done = new CountDownLatch(1);
        glView.queueEvent(r);
        glView.queueEvent(done::countDown);
        // Fails the test if the GL thread has not reached the latch within 10 s.
        assertTrue(done.await(10, SECONDS));
        shadowOf(getMainLooper()).idle();
    }

    private void frames(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            // Each frame first advances the clock by 100 ms, so n frames cover n times 100 ms of
            // animation time; frames(15) is 1.5 s.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            onGl(() -> renderer.onDrawFrame(gl));
        }
    }

    private void open() throws Exception {
        controller = Robolectric.buildActivity(CWMusicPlayerMatrixBrowser.class,
                new Intent(app, CWMusicPlayerMatrixBrowser.class)).setup();
        browser = controller.get();
        // The browser's start request waits in the shadow application's queue; it is handed to the
        // hosted service with start id 1, as Android would do.
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
        shadowOf(getMainLooper()).idle();
        renderer = browser.coverFlowRenderer;
        glView = browser.findViewById(R.id.view_coverflow);
        // Surface setup runs as one GL event before any frame, at the 800x480 size that the tap
        // coordinates in the tests assume.
        onGl(() -> {
            renderer.onSurfaceCreated(gl, null);
            renderer.onSurfaceChanged(gl, 800, 480);
        });
        // One second of frames lets the flow settle before the test reads anything.
        frames(10);
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A single pointer at (x, y), with its down time equal to its event time, goes through the
        // GL view's own touch handling.
        glView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        // 200 ms pass after each event, so a drag's speed comes from these steps: 50 px per event
        // is 250 px/s.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private void tap(float x, float y) throws Exception {
        // A down and an up at one point, 200 ms apart, form a tap; the 15 frames that follow let
        // the flip finish before the panel is read.
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        frames(15);
    }

    private String text(int id) {
        return ((TextView) browser.findViewById(id)).getText().toString();
    }

    private int panel() {
        return browser.findViewById(R.id.coverflow_panel).getVisibility();
    }

    private ListView list() {
        return browser.findViewById(R.id.coverflow_list);
    }

    private int icon() {
        ImageButton button = browser.findViewById(R.id.play_pause);
        // The resource that the button's current drawable was created from, compared with the play
        // and pause drawables.
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    private void scanner(String action) {
        // Scanner broadcasts carry a file URI for the card; the looper is idled so that receivers
        // run before the test checks.
        app.sendBroadcast(new Intent(action, Uri.parse("file:///sdcard")));
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void openShowsEveryAlbumAndThePlayingOne() throws Exception {
        albums(10);
        play(tracks[5][1]);
        open();
        // the flow has the whole screen, with no title bar above it
        int[] flow = new int[2];
        // In window coordinates, a y of 0 together with a height equal to the decor view's means
        // nothing sits above the flow.
        glView.getLocationInWindow(flow);
        assertEquals(0, flow[1]);
        assertEquals(browser.getWindow().getDecorView().getHeight(), glView.getHeight());
        // Album 5 is the 6th of 10: the flow stands on its column, the 3rd, whose first is the 5th.
        assertEquals("5/10", text(R.id.indexView));
        assertEquals("Album 5", text(R.id.titleView));
        assertEquals("Artist 5", text(R.id.artistView));
        // A tap at y 110 of 480 flips the centred cover, Album 5; with its track 1 playing, only
        // row 1 of the list shows the icon.
        tap(400, 110);
        assertEquals("Album 5", text(R.id.coverflow_title));
        assertEquals(View.GONE, list().getChildAt(0).findViewById(R.id.iv_icon).getVisibility());
        assertEquals(View.VISIBLE, list().getChildAt(1).findViewById(R.id.iv_icon).getVisibility());
    }

    @Test
    public void dragScrollsAndSettlesOnAColumn() throws Exception {
        albums(10);
        open();
        assertEquals("1/10", text(R.id.indexView));
        // The finger moves from x 600 to x 350 in 50 px steps, 200 ms apart.
        touch(MotionEvent.ACTION_DOWN, 600, 240);
        for (int x = 550; x >= 350; x -= 50) {
            touch(MotionEvent.ACTION_MOVE, x, 240);
        }
        touch(MotionEvent.ACTION_UP, 350, 240);
        frames(30);
        // 250 px at 7 units each, plus up to twice the fling's 250 px/s, rounds to column 2.
        assertEquals("5/10", text(R.id.indexView));
        // A long drag stops at the last column, 9 and 10 of 10, while the finger is still down.
        touch(MotionEvent.ACTION_DOWN, 700, 240);
        // The finger moves 500 px left in 100 px steps, and a single frame then draws the position
        // while the finger is still down.
        for (int x = 600; x >= 100; x -= 100) {
            touch(MotionEvent.ACTION_MOVE, x, 240);
        }
        frames(1);
        assertEquals("9/10", text(R.id.indexView));
        touch(MotionEvent.ACTION_UP, 100, 240);
        frames(30);
        assertEquals("9/10", text(R.id.indexView));
    }

    @Test
    public void tapOnACoverFlipsToItsTracksAndATrackPlaysTheAlbum() throws Exception {
        albums(10);
        open();
        // Nothing plays yet and the button shows player_pause_button; after the track click it
        // shows player_play_button.
        assertEquals(R.drawable.player_pause_button, icon());
        tap(400, 300);
        assertEquals(View.VISIBLE, panel());
        assertEquals("Album 0", text(R.id.coverflow_title));
        assertEquals("Artist 0", text(R.id.coverflow_info));
        assertEquals(3, list().getCount());
        // Clicking row 1 plays the second track of Album 0 within its album category.
        list().performItemClick(null, 1, list().getItemIdAtPosition(1));
        shadowOf(getMainLooper()).idle();
        assertEquals(tracks[0][1], binder.getAudioId());
        // 0 is the state that play() leaves in these tests, and pause() gives 1.
        assertEquals(0, binder.getPlayState());
        assertEquals(R.drawable.player_play_button, icon());
        assertEquals(2, binder.getCategoryKind());
        assertEquals(albumOf(tracks[0][1]), binder.getCategoryName());
    }

    @Test
    public void tapOrBackFlipsBackAndBackAgainLeaves() throws Exception {
        albums(10);
        open();
        tap(400, 300);
        // A second tap at the same point flips back and hides the panel.
        tap(400, 300);
        assertEquals(View.INVISIBLE, panel());
        tap(400, 300);
        assertEquals(View.VISIBLE, panel());
        // Back while the cover is flipped only flips it back; the next back finishes the activity.
        browser.onBackPressed();
        frames(15);
        assertEquals(View.INVISIBLE, panel());
        assertFalse(browser.isFinishing());
        browser.onBackPressed();
        assertTrue(browser.isFinishing());
    }

    @Test
    public void playPauseButtonPausesAndPlaysAndTheIconFollows() throws Exception {
        albums(1);
        play(tracks[0][0]);
        open();
        assertEquals(R.drawable.player_play_button, icon());
        // Each click toggles the state between 0 and 1, and the icon follows once the looper
        // idles.
        browser.findViewById(R.id.play_pause).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(1, binder.getPlayState());
        assertEquals(R.drawable.player_pause_button, icon());
        browser.findViewById(R.id.play_pause).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(0, binder.getPlayState());
        assertEquals(R.drawable.player_play_button, icon());
    }

    @Test
    public void scanDialogWhileTheScannerRunsAndItsCancelLeaves() throws Exception {
        open();
        scanner(Intent.ACTION_MEDIA_SCANNER_STARTED);
        // The latest dialog is the one shown in answer to the scanner start broadcast.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        scanner(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        assertFalse(dialog.isShowing());
        scanner(Intent.ACTION_MEDIA_SCANNER_STARTED);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button leaves the wait and finishes the browser.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(browser.isFinishing());
    }

    @Test
    public void noAlbumsOrNoStorageShowsTheStatus() throws Exception {
        // With no albums seeded the title shows no_album; after one album is added and storage is
        // unmounted, a fresh open shows no_mount.
        open();
        assertEquals(app.getString(R.string.no_album), text(R.id.titleView));
        albums(1);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // This second open builds a new browser, and controller now points to it, so tearDown
        // destroys this one.
        open();
        assertEquals(app.getString(R.string.no_mount), text(R.id.titleView));
    }

    @Test
    public void upToThreeAlbumsStandInOneRow() throws Exception {
        // Two albums: the first in the middle, the second to its right.
        albums(2);
        open();
        tap(600, 240);
        assertEquals("Album 1", text(R.id.coverflow_title));
        // Three: left, middle and right.
        albums(3);
        open();
        tap(150, 240);
        assertEquals("Album 0", text(R.id.coverflow_title));
    }
}
