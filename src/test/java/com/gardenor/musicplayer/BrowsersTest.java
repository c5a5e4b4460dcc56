/*
 * Robolectric tests that drive the browser tab host and its tab activities the way the player
 * does, then check what comes back. setUp seeds three tracks (Alpha and Beta by Ann on album First
 * under Pop, Gamma by Bob on Second under Rock) and a playback service reached through its binder.
 * Each test calls open to start a host, then tab to build tabs from that host's specs, so tab must
 * follow open. Actions go through click, menu, answer and broadcasts. Checks read the host's
 * result intent, the favorites database, toasts and the rows on screen, and background work runs
 * only when a test calls background.runAll.
 */
package com.gardenor.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentUris;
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
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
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
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

/**
 * The browsers as the player opens them: the tab host started with the player's intent, its tabs
 * started with the intents the host gives them (Robolectric's TabHost records them but starts no
 * activity, so each tab is built here with the host as its parent).
 */
@RunWith(RobolectricTestRunner.class)
public class BrowsersTest {
    /**
     * A fresh folder per test for files that must really exist, such as album art and track files
     * whose deletion is checked on disk.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every controller opened by open or tab, kept so tearDown can shut each one down.
     */
    private final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();
    /**
     * Holds the AsyncTasks the browsers start until a test calls runAll, so a test can see a
     * progress dialog still showing before the work is done.
     */
    private final PausedExecutorService background = new PausedExecutorService();
    private ServiceController<CWMusicPlayerPlaybackService> service;
    /**
     * Interface over the service's own onBind result, used to start and stop playback and to read
     * the playing ids without any ServiceConnection.
     */
    private PlaybackService binder;
    private CWMusicPlayerBrowserTabHost host;
    /**
     * Media ids of the three seeded tracks, the album ids of First and Second, and Bob's artist
     * id.
     */
    private long alpha, beta, gamma, first, second, bob;

    @Before
    public void setUp() {
        TestMedia.install();
        MediaUtils.resetMediaCache();
        // From here on every AsyncTask goes to the paused executor; this must happen before any
        // browser starts one.
        ShadowPausedAsyncTask.overrideExecutor(background);
        // The last argument is a duration in ms; 200000 shows as 00:03:20 in the favorites list.
        alpha = TestMedia.addTrack("/mnt/sdcard/Music/Pop/a.mp3", "Alpha", "Ann", "First", 200000);
        beta = TestMedia.addTrack("/mnt/sdcard/Music/Pop/b.mp3", "Beta", "Ann", "First", 200000);
        gamma = TestMedia.addTrack("/mnt/sdcard/Music/Rock/c.mp3", "Gamma", "Bob", "Second", 200000);
        // Column 6 of a track's audio row is used as its album id and column 8 as its artist id;
        // First is read from Alpha and Second from Gamma.
        first = column(alpha, 6);
        second = column(gamma, 6);
        bob = column(gamma, 8);
        // the service the host binds
        service = TestMedia.startService();
        // onBind is called directly, so the test holds the same binder the host gets and can steer
        // playback before any browser opens.
        binder = ICWMusicPlayerPlaybackServiceStub.asInterface(
                service.get().onBind(new Intent(app, CWMusicPlayerPlaybackService.class)));
    }

    @After
    public void tearDown() {
        // Destroying closes the tabs' managed cursors, which unregisters the favorites observers.
        for (int i = started.size() - 1; i >= 0; i--) {
            started.get(i).pause().stop().destroy();
        }
        // The service goes only after every activity that may use it, and the executor is shut
        // down last.
        service.destroy();
        background.shutdown();
    }

    private static void idle() {
        // Runs every message queued on the paused main looper; posts, broadcasts and click results
        // take effect only once this runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private long column(long audioId, int index) {
        Cursor c = MediaUtils.queryAudio(app, audioId);
        // A fresh cursor sits before its first row, so moveToFirst is needed; the id must exist,
        // as an empty cursor has no row to read.
        c.moveToFirst();
        long value = c.getLong(index);
        c.close();
        return value;
    }

    /** Opens the browser with the intent the player's buttons send. */
    private CWMusicPlayerBrowserTabHost open(int kind, String name, long audioId) {
        Intent intent = new Intent(app, CWMusicPlayerBrowserTabHost.class);
        intent.putExtra("category_kind", kind);
        intent.putExtra("category_name", name);
        // Kind 5, favorites, passes its id as favorite_id and every other kind as audio_id;
        // open(5, "0", -1) thus puts favorite_id -1.
        intent.putExtra(kind == 5 ? "favorite_id" : "audio_id", audioId);
        ActivityController<CWMusicPlayerBrowserTabHost> c =
                Robolectric.buildActivity(CWMusicPlayerBrowserTabHost.class, intent);
        // Registered before setup, so tearDown still closes it if setup throws.
        started.add(c);
        // setup runs create, start, post-create, resume and visible; host then points at the
        // newest host, which tab, resultCode and result all read.
        host = c.setup().get();
        idle();
        return host;
    }

    /** Starts the tab of a kind with the intent the host gave it, the host as its parent. */
    private <T extends Activity> T tab(int kind) throws Exception {
        return tab(kind, null);
    }

    /** Starts the tab as above, as a rotation does with what the old instance retained. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T tab(int kind, Object retained) throws Exception {
        ShadowTabHost tabs = Shadow.extract(host.getTabHost());
        // The spec is found by the kind's tag name, so the tab gets exactly the intent and extras
        // the host chose for it.
        ShadowTabHost.ShadowTabSpec spec = Shadow.extract(tabs.getSpecByTag(MediaUtils.categoryKindName(kind)));
        Intent content = spec.getContentAsIntent();
        // The class comes from the intent's component; the unchecked cast relies on the caller's
        // declared type matching it.
        ActivityController<T> c = Robolectric.buildActivity(
                (Class<T>) Class.forName(content.getComponent().getClassName()), content);
        // Parent and retained instance are set before setup because setup runs onCreate; a null
        // retained value means a fresh start.
        shadowOf(c.get()).setParent(host);
        shadowOf(c.get()).setLastNonConfigurationInstance(retained);
        started.add(c);
        c.setup();
        idle();
        return c.get();
    }

    private static List<String> rows(ListView list) {
        // Titles of the rows currently laid out, read from each row's tag text; rows scrolled off
        // screen are not children and are missed.
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i).getTag().toString());
        }
        return rows;
    }

    private static View row(ListView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).getTag().toString().equals(title)) {
                return list.getChildAt(i);
            }
        }
        // A missing title fails with the rows that are present, which shows what the list held at
        // that moment.
        throw new AssertionError(title + " not in " + rows(list));
    }

    /** A tap on the row, as the list reports it (the adapter's cursor moves to the row). */
    private static void click(ListView list, String title) {
        View v = row(list, title);
        // Position and id come from the list itself, so the click carries the id a real tap would,
        // such as a track row's media id.
        int position = list.getPositionForView(v);
        list.performItemClick(v, position, list.getItemIdAtPosition(position));
        idle();
    }

    /** Picks an item of the row's context menu. */
    private static void menu(Activity activity, ListView list, String title, int item) {
        menu(activity, list, title, item, null);
    }

    /** Picks an item of the row's context menu; a broadcast, if given, arrives while it is open. */
    private static void menu(Activity activity, ListView list, String title, int item, Intent meanwhile) {
        View v = row(list, title);
        int position = list.getPositionForView(v);
        final ContextMenu.ContextMenuInfo info =
                new AdapterView.AdapterContextMenuInfo(v, position, list.getItemIdAtPosition(position));
        if (meanwhile != null) {
            // Sent after the row and its position are captured and before the item is picked, so
            // the handler must still act on the row captured here even though the rows were
            // rebound meanwhile.
            RuntimeEnvironment.getApplication().sendBroadcast(meanwhile);
            idle();
        }
        // RoboMenuItem carries no menu info, so the override hands onContextItemSelected the info
        // built above.
        activity.onContextItemSelected(new RoboMenuItem(item) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        });
        idle();
    }

    private static void answer(int button) {
        // Assumes the newest alert dialog is the one the last action opened.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        idle();
    }

    private static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // Custom toasts hold their text in TextViewToastIcon; with no view, or a view without that
        // text, the text comes from the shadow instead.
        TextView text = toast.getView() == null ? null : (TextView) toast.getView().findViewById(R.id.TextViewToastIcon);
        return text != null ? text.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    private int resultCode() {
        // Both read the newest host, so after a second open they describe that host, not the
        // first.
        return shadowOf(host).getResultCode();
    }

    private Intent result() {
        return shadowOf(host).getResultIntent();
    }

    private List<Long> favoriteMediaIds() {
        Cursor c = host.favoritesDb.queryEntries(FavoritesDatabase.allColumns, null);
        List<Long> ids = new ArrayList<Long>();
        while (c.moveToNext()) {
            // Column 4 of each favorites entry is its media id, collected in query order; tests
            // compare the lists for both content and order.
            ids.add(c.getLong(4));
        }
        c.close();
        return ids;
    }

    private String file(String name) throws Exception {
        File f = tmp.newFile(name);
        // A real 4x4 PNG, so code that loads album art from this path gets an actual image.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100,
                new FileOutputStream(f));
        return f.getPath();
    }

    private void play(int kind, String name, long audioId) throws Exception {
        // Stops first, then queues the category starting at the given track and plays; idle lets
        // the service's posted work and broadcasts run.
        binder.stop();
        binder.playCategory(kind, name, audioId);
        binder.play();
        idle();
    }

    @Test
    public void playerOpensTheTabOfItsKindTabsSwitchAndBackReturnsNothing() throws Exception {
        // Plays album First from Beta, so the service's album and audio ids are First and Beta
        // when the host is opened.
        play(2, Long.toString(first), beta);
        // the player's artist button: kind 2, the playing album and track
        open(2, Long.toString(binder.getAlbumId()), binder.getAudioId());
        // Kind 2 opens tab 2, and the strip child at index 2 is the one selected.
        assertEquals(2, host.getTabHost().getCurrentTab());
        assertTrue(host.scrollTab.tabContainer.getChildAt(2).isSelected());
        CWMusicPlayerFolderBrowser folders = tab(0);
        CWMusicPlayerTagBrowser albums = tab(2);
        // Opened with First's album id as the name, the album tab shows that album's tracks with
        // First in its header.
        assertEquals("First", ((TextView) albums.findViewById(R.id.header_txt_btn)).getText().toString());

        // Clicking a strip child switches the TabHost, and the selection moves from child 2 to
        // child 0.
        host.scrollTab.tabContainer.getChildAt(0).performClick();
        idle();
        assertEquals(0, host.getTabHost().getCurrentTab());
        assertTrue(host.scrollTab.tabContainer.getChildAt(0).isSelected());
        assertFalse(host.scrollTab.tabContainer.getChildAt(2).isSelected());
        // the folder tab marks the track the service plays once it shows its folder
        click(folders.getListView(), "Music");
        click(folders.getListView(), "Pop");
        // Index 2 of getCompoundDrawables is the right drawable, the playing mark: Beta plays, so
        // b.mp3 has it and a.mp3 does not.
        assertNotNull(((TextView) row(folders.getListView(), "b.mp3")).getCompoundDrawables()[2]);
        assertNull(((TextView) row(folders.getListView(), "a.mp3")).getCompoundDrawables()[2]);

        // Back from a tab finishes the host with RESULT_CANCELED and leaves playback running.
        albums.onBackPressed();
        assertTrue(host.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, resultCode());
        assertEquals(0, binder.getPlayState()); // the play state: still playing
        // A second open replaces host, so the checks after it apply to the new host, here with
        // back pressed on the folder tab.
        open(0, null, -1);
        ((Activity) tab(0)).onBackPressed();
        assertTrue(host.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, resultCode());
    }

    @Test
    public void tagTabsListOpenAndGoBackAndMarkThePlayingTrack() throws Exception {
        String art = file("art.png");
        ContentValues values = new ContentValues();
        values.put("album_id", first);
        values.put("_data", art);
        // Registers art.png as First's album art before any tab loads, so the album row can show
        // it.
        app.getContentResolver().insert(Uri.parse("content://media/external/audio/albumart"), values);
        values = new ContentValues();
        values.put("name", "Mix");
        app.getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
        // the player's title button: the songs tab with the playing track
        open(1, null, beta);
        CWMusicPlayerTagBrowser songs = tab(1);
        CWMusicPlayerTagBrowser albums = tab(2);
        CWMusicPlayerTagBrowser artists = tab(3);
        CWMusicPlayerTagBrowser playlists = tab(4);
        ListView tracks = songs.findViewById(R.id.tagtracks_view);
        assertEquals(List.of("Alpha", "Beta", "Gamma"), rows(tracks));
        assertEquals(List.of("First", "Second"), rows(albums.categoryListView));
        assertEquals(List.of("Ann", "Bob"), rows(artists.categoryListView));
        assertEquals(List.of("Mix"), rows(playlists.categoryListView));
        ImageView withArt = row(albums.categoryListView, "First").findViewById(android.R.id.icon);
        ImageView without = row(albums.categoryListView, "Second").findViewById(android.R.id.icon);
        // assertSame shows the row uses the very bitmap getArtwork returns for First; Second has
        // no art and falls back to the default drawable.
        assertSame(MediaUtils.getArtwork(app, first, false, false), ((BitmapDrawable) withArt.getDrawable()).getBitmap());
        assertEquals(R.drawable.ic_list_empty_default_art, shadowOf(without.getDrawable()).getCreatedFromResId());

        // open an artist, back by the header icon; open again, back by a swipe to the right
        ListView artistTracks = artists.findViewById(R.id.tagtracks_view);
        // Clicking a category swaps to its tracks and puts its name in the header.
        click(artists.categoryListView, "Ann");
        assertEquals(List.of("Alpha", "Beta"), rows(artistTracks));
        assertEquals("Ann", ((TextView) artists.findViewById(R.id.header_txt_btn)).getText().toString());
        // The header icon returns to the category list.
        artists.findViewById(R.id.header_img_btn).performClick();
        idle();
        assertTrue(artists.categoryListView.isShown());
        // turned while the artists show: the same artist opens again
        CWMusicPlayerTagBrowser turned = tab(3, artists.onRetainNonConfigurationInstance());
        click(turned.categoryListView, "Ann");
        assertEquals(List.of("Alpha", "Beta"), rows((ListView) turned.findViewById(R.id.tagtracks_view)));
        // Bob is opened on the first tab instance, which still works next to the turned one.
        click(artists.categoryListView, "Bob");
        assertEquals(List.of("Gamma"), rows(artistTracks));
        long t = SystemClock.uptimeMillis();
        // A right swipe: all three events share down time t, x grows 20, 120, 220 over 20 ms while
        // y moves only 100 to 104, so the motion is mostly horizontal.
        artistTracks.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 100, 0));
        artistTracks.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 120, 102, 0));
        artistTracks.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 220, 104, 0));
        idle();
        assertTrue(artists.categoryListView.isShown());

        // the playing track is marked, and follows the service's meta_changed
        app.sendBroadcast(new Intent("com.gardenor.musicplayer.meta_changed").putExtra("audio_id", beta));
        idle();
        // After the first meta_changed Beta carries the mark; the second moves it to Alpha, so the
        // mark follows the broadcast, not the track the host opened with.
        assertNotNull(((TextView) row(tracks, "Beta")).getCompoundDrawables()[2]);
        assertNull(((TextView) row(tracks, "Alpha")).getCompoundDrawables()[2]);
        app.sendBroadcast(new Intent("com.gardenor.musicplayer.meta_changed").putExtra("audio_id", alpha));
        idle();
        assertNotNull(((TextView) row(tracks, "Alpha")).getCompoundDrawables()[2]);
        assertNull(((TextView) row(tracks, "Beta")).getCompoundDrawables()[2]);
    }

    @Test
    public void aChosenTrackOrCategoryIsReturnedToThePlayer() throws Exception {
        open(2, Long.toString(first), alpha);
        CWMusicPlayerTagBrowser albums = tab(2);
        // Opened on album First with Alpha; picking Beta returns kind 2, First's id as a string
        // and Beta's id.
        click((ListView) albums.findViewById(R.id.tagtracks_view), "Beta");
        assertEquals(Activity.RESULT_OK, resultCode());
        assertEquals(2, result().getIntExtra("category_kind", -1));
        assertEquals(Long.toString(first), result().getStringExtra("category_name"));
        assertEquals(beta, result().getLongExtra("audio_id", -1));
        // The host closes itself once the result is set.
        assertTrue(host.isFinishing());

        // play a whole artist from its menu: from its first track
        open(3, null, -1);
        CWMusicPlayerTagBrowser artists = tab(3);
        // Playing the whole artist from its menu returns Bob's artist id as the name and Gamma,
        // his only track, as audio_id.
        menu(artists, artists.categoryListView, "Bob", R.id.menu_trackbrowser_play_my_selection);
        assertEquals(3, result().getIntExtra("category_kind", -1));
        assertEquals(Long.toString(bob), result().getStringExtra("category_name"));
        assertEquals(gamma, result().getLongExtra("audio_id", -1));
        assertTrue(host.isFinishing());
    }

    @Test
    public void trackMenuAddsToFavoritesAndPlaylistSetsRingtoneAndDeletes() throws Exception {
        // A real file under tmp, so its removal can be checked on disk; 1000 is the duration in
        // ms.
        String path = tmp.newFile("d.mp3").getPath();
        long delta = TestMedia.addTrack(path, "Delta", "Dan", "Third", 1000);
        ContentValues values = new ContentValues();
        values.put("name", "Mix");
        // The new playlist's id is the last path segment of the uri the insert returns.
        long mix = Long.parseLong(app.getContentResolver()
                .insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values).getLastPathSegment());
        // Delta is playing, so deleting it later must move the service off it.
        play(1, null, delta);
        open(1, null, -1);
        CWMusicPlayerTagBrowser songs = tab(1);
        CWMusicPlayerTagBrowser albums = tab(2);
        ListView tracks = songs.findViewById(R.id.tagtracks_view);

        // The item menu_play_selection adds Beta to favorites, as the favorites list and the
        // now_playing toast show.
        menu(songs, tracks, "Beta", R.id.menu_play_selection);
        assertEquals(List.of(beta), favoriteMediaIds());
        assertEquals(app.getString(R.string.now_playing), toast());

        menu(songs, tracks, "Beta", R.id.context_menu_lastviewed);
        // context_menu_lastviewed opens the playlist picker; Mix is the only playlist, so item 0
        // is below the id count and PlaylistPickListener adds Beta to it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Cursor members = MediaUtils.queryPlaylistTracks(app, mix, null);
        assertTrue(members.moveToFirst());
        // Column 0 of the playlist's tracks cursor is the member's audio id.
        assertEquals(beta, members.getLong(0));
        members.close();

        // menu_trackbrowser_toneradd_selection marks Gamma as a ringtone, read back as is_ringtone
        // 1.
        menu(songs, tracks, "Gamma", R.id.menu_trackbrowser_toneradd_selection);
        Cursor c = app.getContentResolver().query(ContentUris.withAppendedId(MediaUtils.AUDIO_CONTENT_URI, gamma), new String[] {"is_ringtone"}, null, null, null);
        c.moveToFirst();
        assertEquals(1, c.getInt(0));
        c.close();

        // menu_trackbrowser_ringtone_selection asks before deleting; confirming removes Delta from
        // the provider, its file from disk and from playback, and the lists lose its row and its
        // album Third.
        menu(songs, tracks, "Delta", R.id.menu_trackbrowser_ringtone_selection);
        answer(DialogInterface.BUTTON_POSITIVE);
        Cursor gone = MediaUtils.queryAudio(app, delta);
        assertEquals(0, gone.getCount());
        gone.close();
        assertFalse(new File(path).exists());
        assertTrue(binder.getAudioId() != delta);
        assertEquals(List.of("Alpha", "Beta", "Gamma"), rows(tracks));
        assertEquals(List.of("First", "Second"), rows(albums.categoryListView));
    }

    @Test
    public void categoryAndFolderMenusAddAllTheirTracksToFavorites() throws Exception {
        open(2, null, -1);
        CWMusicPlayerTagBrowser albums = tab(2);
        // Favorites and folders tabs are built alongside albums so the favorites list can be
        // checked as scans add to it.
        CWMusicPlayerFavoriteBrowser favorites = tab(5);
        CWMusicPlayerFolderBrowser folders = tab(0);

        menu(albums, albums.categoryListView, "First", R.id.menu_rescan_selection);
        // The scan of the album runs behind a progress dialog that stays showing until the paused
        // executor runs the task.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        background.runAll();
        idle();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(app.getString(R.string.favorite_scan_done), toast());
        // Both of First's tracks are added, in track order.
        assertEquals(List.of(alpha, beta), favoriteMediaIds());
        assertEquals(List.of("Alpha", "Beta"), rows(favorites.getListView()));

        // Scanning the same album again adds nothing and reports favorite_scan_skipped, so
        // duplicates are refused.
        menu(albums, albums.categoryListView, "First", R.id.menu_rescan_selection);
        background.runAll();
        idle();
        assertEquals(app.getString(R.string.favorite_scan_skipped), toast());
        assertEquals(List.of(alpha, beta), favoriteMediaIds());

        click(folders.getListView(), "Music");
        // The folder scan of Rock appends Gamma after the two entries already there.
        menu(folders, folders.getListView(), "Rock", R.id.ctx_do_filescan);
        background.runAll();
        idle();
        assertEquals(List.of(alpha, beta, gamma), favoriteMediaIds());
        assertEquals(List.of("Alpha", "Beta", "Gamma"), rows(favorites.getListView()));
    }

    @Test
    public void folderMenusTakeTheLongPressedFolderWhenTheListRedrawsMeanwhile() throws Exception {
        open(0, null, -1);
        CWMusicPlayerFolderBrowser folders = tab(0);
        ListView list = folders.getListView();
        click(list, "Music");
        // the rows are bound again for the playing track while Rock's menu is open
        Intent playing = new Intent("com.gardenor.musicplayer.meta_changed").putExtra("audio_id", alpha);
        // The broadcast lands after Rock's menu info is captured; the scan must still add only
        // Gamma, Rock's one track.
        menu(folders, list, "Rock", R.id.ctx_do_filescan, playing);
        background.runAll();
        idle();
        assertEquals(List.of(gamma), favoriteMediaIds());
        // Setting the folder under the same redraw must still return Rock's path and Gamma.
        menu(folders, list, "Rock", R.id.ctx_set_as_folder, playing);
        assertEquals("/mnt/sdcard/Music/Rock/", result().getStringExtra("category_name"));
        assertEquals(gamma, result().getLongExtra("audio_id", -1));
    }

    @Test
    public void foldersOpenGoUpPlayFilesAndFoldersAndTheFileMenu() throws Exception {
        // the player's icon button while a folder plays: kind 0 with the folder's path
        open(0, "/mnt/sdcard/Music/Pop/", alpha);
        CWMusicPlayerFolderBrowser folders = tab(0);
        ListView list = folders.getListView();
        // Opened inside Pop, so the list shows its files and the path buttons show Music and Pop.
        assertEquals(List.of("a.mp3", "b.mp3"), rows(list));
        Button music = folders.findViewById(R.id.top_second);
        assertEquals("Music", music.getText().toString());
        assertEquals("Pop", ((Button) folders.findViewById(R.id.top_third)).getText().toString());

        menu(folders, list, "b.mp3", R.id.ctx_add_to_favorite);
        assertEquals(List.of(beta), favoriteMediaIds());
        // ctx_play starts the PLAYBACK_VIEWER action with the track id under search_track, the
        // extra name SearchResultFragment also uses.
        menu(folders, list, "b.mp3", R.id.ctx_play);
        Intent play = shadowOf(folders).getNextStartedActivity();
        assertEquals("com.gardenor.musicplayer.PLAYBACK_VIEWER", play.getAction());
        assertEquals(beta, play.getLongExtra("search_track", -1));
        // ctx_add_to_playlist only opens the picker dialog here; nothing is picked.
        menu(folders, list, "b.mp3", R.id.ctx_add_to_playlist);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // ctx_set_ringtone on a.mp3 asks and, on yes, deletes Alpha: its row goes and the provider
        // has no row for it.
        menu(folders, list, "a.mp3", R.id.ctx_set_ringtone);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("b.mp3"), rows(list));
        Cursor gone = MediaUtils.queryAudio(app, alpha);
        assertEquals(0, gone.getCount());
        gone.close();

        // The Music path button goes up to Music's folders; top_home then goes to the root, which
        // holds only Music.
        music.performClick();
        idle();
        assertEquals(List.of("Pop", "Rock"), rows(list));
        folders.findViewById(R.id.top_home).performClick();
        idle();
        assertEquals(List.of("Music"), rows(list));
        // Music holds folders only
        menu(folders, list, "Music", R.id.ctx_set_as_folder);
        // Music holds folders and no tracks, so choosing it shows folder_no_audio and sets no
        // result.
        assertEquals(app.getString(R.string.folder_no_audio), toast());
        assertEquals(Activity.RESULT_CANCELED, resultCode());
        click(list, "Music");
        // Rock holds Gamma, so choosing it returns kind 0, the folder path with a trailing slash
        // and Gamma, and finishes the tab.
        menu(folders, list, "Rock", R.id.ctx_set_as_folder);
        assertEquals(Activity.RESULT_OK, resultCode());
        assertEquals(0, result().getIntExtra("category_kind", -1));
        assertEquals("/mnt/sdcard/Music/Rock/", result().getStringExtra("category_name"));
        assertEquals(gamma, result().getLongExtra("audio_id", -1));
        assertTrue(folders.isFinishing());

        open(0, null, -1);
        folders = tab(0);
        click(folders.getListView(), "Music");
        click(folders.getListView(), "Pop");
        // A file click returns its folder's path and the file's track id.
        click(folders.getListView(), "b.mp3");
        assertEquals("/mnt/sdcard/Music/Pop/", result().getStringExtra("category_name"));
        assertEquals(beta, result().getLongExtra("audio_id", -1));
    }

    @Test
    public void favoritesListPlayMenuRepairAndDeleteAll() throws Exception {
        String kept = tmp.newFile("k.mp3").getPath();
        long kappa = TestMedia.addTrack(kept, "Kappa", "Kim", "Fourth", 200000);
        long mu = TestMedia.addTrack(tmp.newFile("m.mp3").getPath(), "Mu", "Kim", "Fourth", 90000);
        open(5, "0", -1);
        // Entries are added after open and before the tab is built; 61000 is Kappa's saved
        // position, shown 00:01:01 against its 200000 ms length, 00:03:20.
        long favorite = host.favoritesDb.insertFromUri(MediaUtils.AUDIO_CONTENT_URI, kappa, 61000);
        host.favoritesDb.insertFromUri(MediaUtils.AUDIO_CONTENT_URI, mu, 0);
        // Alpha's path was never made on disk, unlike Kappa's and Mu's files under tmp, so its row
        // shows favorite_missing_file.
        host.favoritesDb.insertFromUri(MediaUtils.AUDIO_CONTENT_URI, alpha, 0);
        CWMusicPlayerFavoriteBrowser favorites = tab(5);
        ListView list = favorites.getListView();
        assertEquals(List.of("Kappa", "Mu", "Alpha"), rows(list));
        TextView kappaTimes = row(list, "Kappa").findViewById(android.R.id.text2);
        assertEquals("00:01:01 / 00:03:20", kappaTimes.getText().toString());
        TextView alphaMissing = row(list, "Alpha").findViewById(android.R.id.text2);
        assertEquals(app.getString(R.string.favorite_missing_file), alphaMissing.getText().toString());
        // A meta_changed carrying favorite_id marks only that entry's icon.
        app.sendBroadcast(new Intent("com.gardenor.musicplayer.meta_changed").putExtra("favorite_id", favorite));
        idle();
        assertTrue(row(list, "Kappa").findViewById(R.id.icon).isShown());
        assertFalse(row(list, "Mu").findViewById(R.id.icon).isShown());
        assertFalse(row(list, "Alpha").findViewById(R.id.icon).isShown());

        // A missing file is not played: the click toasts title and hint joined by a blank line and
        // keeps the host open.
        click(list, "Alpha");
        assertEquals(app.getString(R.string.favorite_missing_title) + "\n\n"
                + app.getString(R.string.favorite_missing_hint), toast());
        assertFalse(host.isFinishing());
        menu(favorites, list, "Mu", R.id.ctx_play);
        assertEquals(mu, shadowOf(favorites).getNextStartedActivity().getLongExtra("search_track", -1));
        // Deleting Mu renumbers what remains: Kappa 0 and Alpha, the last entry, 1.
        menu(favorites, list, "Mu", R.id.ctx_delete);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("Kappa", "Alpha"), rows(list));
        Cursor order = host.favoritesDb.queryEntries(new String[] {"play_order"}, null);
        order.moveToLast();
        assertEquals(1, order.getInt(0));
        order.close();

        // Kappa's file was scanned again under a new id; Alpha's file is gone
        app.getContentResolver().delete(ContentUris.withAppendedId(MediaUtils.AUDIO_CONTENT_URI, kappa), null, null);
        long rescanned = TestMedia.addTrack(kept, "Kappa", "Kim", "Fourth", 200000);
        // opt_db_repair runs as a background task behind a dialog; it repoints Kappa's entry at
        // the rescanned id and drops Alpha's, whose file is missing.
        favorites.onOptionsItemSelected(new RoboMenuItem(R.id.opt_db_repair));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        background.runAll();
        idle();
        assertEquals(app.getString(R.string.repair_done), toast());
        assertEquals(List.of(rescanned), favoriteMediaIds());
        // a media id the provider no longer has adds nothing
        assertEquals(-1, host.favoritesDb.insertFromUri(MediaUtils.AUDIO_CONTENT_URI, kappa, 0));
        assertEquals(List.of(rescanned), favoriteMediaIds());
        assertEquals(List.of("Kappa"), rows(list));

        // The repair keeps Kappa's entry id, so the result still carries the favorite id inserted
        // at the start.
        click(list, "Kappa");
        assertEquals(Activity.RESULT_OK, resultCode());
        assertEquals(5, result().getIntExtra("category_kind", -1));
        assertEquals(favorite, result().getLongExtra("favorite_id", -1));
        assertTrue(host.isFinishing());

        open(5, "0", -1);
        favorites = tab(5);
        // opt_delete_all asks first; yes empties the database and the list, and the host's
        // browser_controls stay shown.
        favorites.onOptionsItemSelected(new RoboMenuItem(R.id.opt_delete_all));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of(), favoriteMediaIds());
        assertEquals(0, favorites.getListView().getChildCount());
        assertTrue(host.findViewById(R.id.browser_controls).isShown());
    }

    @Test
    public void withoutMountedStorageTheInfoDialogClosesTheBrowser() {
        // With storage unmounted the host shows the no_mount dialog instead of browsing, and its
        // negative button closes the host.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        open(1, null, -1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.no_mount), shadowOf(dialog).getTitle().toString());
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(host.isFinishing());
    }

    @Test
    public void scanModesFollowTheTabKindsAndAnEmptyCategoryAddsNothing() throws Exception {
        ContentValues values = new ContentValues();
        values.put("name", "Empty");
        // A playlist with no members, for the no-tracks case.
        app.getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
        open(3, null, -1);
        CWMusicPlayerTagBrowser artists = tab(3);
        CWMusicPlayerTagBrowser playlists = tab(4);
        // an artist id that is also an album id: the artist's tracks are added
        assertEquals(bob, second);
        menu(artists, artists.categoryListView, "Bob", R.id.menu_rescan_selection);
        background.runAll();
        idle();
        assertEquals(List.of(gamma), favoriteMediaIds());
        // Scanning the empty playlist adds nothing and toasts favorite_scan_no_tracks.
        menu(playlists, playlists.categoryListView, "Empty", R.id.menu_rescan_selection);
        background.runAll();
        idle();
        assertEquals(app.getString(R.string.favorite_scan_no_tracks), toast());
        assertEquals(List.of(gamma), favoriteMediaIds());
    }

    @Test
    public void aCategoryNameOpensOnlyTheTabOfItsKindAndAnEmptyOneFallsBackToTheList() throws Exception {
        // 999 matches no artist, so the artists tab falls back to its list with currentCategoryId
        // -1, and the album tab of another kind shows its list too.
        open(3, "999", -1);
        CWMusicPlayerTagBrowser albums = tab(2);
        CWMusicPlayerTagBrowser artists = tab(3);
        assertTrue(albums.categoryListView.isShown());
        assertTrue(artists.categoryListView.isShown());
        assertEquals(-1, artists.currentCategoryId);
        assertEquals(List.of("Ann", "Bob"), rows(artists.categoryListView));
    }

    @Test
    public void folderPathsOutsideTheRootOrOfAnEmptyFolderFallBackToTheRoot() throws Exception {
        // A path outside /mnt/sdcard and a folder with no tracks both fall back to the root, which
        // shows Music.
        open(0, "/sdcard/Music/", -1);
        CWMusicPlayerFolderBrowser outside = tab(0);
        assertEquals(List.of("Music"), rows(outside.getListView()));
        open(0, "/mnt/sdcard/Gone/", -1);
        CWMusicPlayerFolderBrowser gone = tab(0);
        assertEquals(List.of("Music"), rows(gone.getListView()));
    }
}
