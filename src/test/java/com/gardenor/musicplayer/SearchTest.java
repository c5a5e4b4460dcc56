/*
 * Robolectric tests that register three tracks, open the search activity with an ACTION_SEARCH
 * intent, and check the names each of three tagged result lists shows once its query has run. The
 * helpers share one flow: search builds the activity and drains every looper, type changes the
 * query and advances the main clock before draining, listed reads each list's cursor, and choose
 * taps a row and returns the intent it starts. That intent is then given to the playback activity,
 * with the service already bound, to check which track plays or which browser opens.
 */
package com.gardenor.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.SearchManager;
import android.content.Intent;
import android.graphics.Color;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Search from a browser's menu: the system hands the query to the search screen, which lists the
 * matching artists, albums and tracks; the player takes what is chosen.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * Gives each test fresh files whose paths are registered as tracks; the rule deletes them
     * after the test.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds the id of the first track added ("Blue Moon"), because it is assigned only while still
     * 0.
     */
    private long moonTrack;

    @Before
    public void addTracks() throws Exception {
        TestMedia.install();
        // The names are chosen so that "moon" hits exactly one row per list: "Moon Trio" only as
        // artist, "Moonlight" only as album, "Blue Moon" only as title; "Day" hits only the album
        // "Day Songs".
        String[][] tracks = { { "Blue Moon", "Sky Band", "Night Songs" }, { "Red Sun", "Moon Trio", "Day Songs" },
                { "Green", "Other", "Moonlight" } };
        for (String[] t : tracks) {
            File f = dir.newFile(t[0] + ".mp3");
            // 600000 ms gives each track a ten-minute duration.
            long id = TestMedia.addTrack(f.getPath(), t[0], t[1], t[2], 600000);
            moonTrack = moonTrack == 0 ? id : moonTrack;
        }
    }

    /** Lets the lists' queries run on their worker and hand their cursors over. */
    static void runQueries() {
        // Idling every looper lets the background queries finish before the main looper delivers
        // their results.
        for (Looper l : ShadowLooper.getAllLoopers()) {
            shadowOf(l).idle();
        }
        // The main looper is idled last so that cursors posted back from the workers reach the
        // adapters.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static SearchResultFragment list(CWSearchableActivity search, String tag) {
        return (SearchResultFragment) search.getFragmentManager().findFragmentByTag(tag);
    }

    /** The names that the list of that tag shows. */
    static List<String> listed(CWSearchableActivity search, String tag) {
        Cursor c = list(search, tag).adapter.getCursor();
        List<String> names = new ArrayList<>();
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            // Column 1 is read as the shown name; on an empty cursor moveToFirst fails,
            // isAfterLast is true, and the list stays empty.
            names.add(c.getString(1));
        }
        return names;
    }

    /** The query as the system's search UI hands it over. */
    static CWSearchableActivity search(String query) {
        Intent intent = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query);
        CWSearchableActivity search = Robolectric.buildActivity(CWSearchableActivity.class, intent).setup().get();
        runQueries();
        return search;
    }

    static void type(CWSearchableActivity search, String query) {
        // Passing false only changes the text without submitting, so the lists refresh only
        // through the delayed re-query.
        search.queryInput.setQuery(query, false);
        // Advancing 500 ms lets the delayed query run; without it the old results stay, as the
        // second test shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        runQueries();
    }

    /** The service, created and bound as the player starts it. */
    private PlaybackService startService() {
        // onBind returns the binder, and asInterface wraps it so the test can call the service
        // directly.
        return ICWMusicPlayerPlaybackServiceStub.asInterface(TestMedia.startService().get()
                .onBind(new Intent(app, CWMusicPlayerPlaybackService.class)));
    }

    /** Chooses the row of that name in the list of that tag, and returns what it starts. */
    static Intent choose(CWSearchableActivity search, String tag, String name) {
        ListView list = list(search, tag).getListView();
        // If the name is not listed, indexOf gives -1 and getView fails, so callers must pick a
        // listed name.
        int i = listed(search, tag).indexOf(name);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
        // Returns the oldest started intent and removes it from the shadow's queue.
        return shadowOf(search).getNextStartedActivity();
    }

    @Test
    public void searchFromABrowserListsMatchesAndThePlayerPlaysTheChosenTrack() throws Exception {
        CWMusicPlayerBrowserTabHost host = Robolectric.buildActivity(CWMusicPlayerBrowserTabHost.class,
                new Intent().putExtra("category_kind", 1)).setup().get();
        ActivityController<CWMusicPlayerTagBrowser> songs = Robolectric.buildActivity(
                CWMusicPlayerTagBrowser.class, new Intent().putExtra("category_kind", 1));
        // Making the tab host the parent lets the tag browser's menu click run as it does inside
        // the tabs.
        shadowOf(songs.get()).setParent(host);
        shadowOf(songs.setup().get()).clickMenuItem(R.id.menu_saerch);

        CWSearchableActivity search = search("moon");
        assertEquals(Arrays.asList("Moon Trio"), listed(search, "search_artist"));
        assertEquals(Arrays.asList("Moonlight"), listed(search, "search_album"));
        assertEquals(Arrays.asList("Blue Moon"), listed(search, "search_track"));
        Intent chosen = choose(search, "search_track", "Blue Moon");
        // Because this search followed the browser's menu, the chosen intent is expected to be
        // flagged internal.
        assertTrue(chosen.getBooleanExtra("internalSearch", false));
        assertTrue(search.isFinishing());

        // The service is started before the player so the player finds it already running.
        PlaybackService service = startService();
        Robolectric.buildActivity(CWMusicPlayerPlayback.class, chosen).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Blue Moon", service.getTitle());
        // 0 is the state that SettingsTest also treats as playing.
        assertEquals(0, service.getPlayState());
    }

    @Test
    public void typingSearchesAgainAndAnAlbumOpensTheBrowserOnIt() {
        CWSearchableActivity search = search("moon");
        // the query reads light on the dark screen
        TextView query = search.queryInput.findViewById(
                search.getResources().getIdentifier("search_src_text", "id", "android"));
        // A luminance above 0.5 means light text.
        assertTrue(Color.luminance(query.getCurrentTextColor()) > 0.5f);
        // setQuery alone does not advance the clock, so after draining the loopers the earlier
        // "moon" result is still listed.
        search.queryInput.setQuery("zzz", false);
        runQueries();
        assertEquals(Arrays.asList("Blue Moon"), listed(search, "search_track"));
        // With the 500 ms delay, the query for "zzz" runs and matches nothing in any list.
        type(search, "zzz");
        for (String tag : new String[] { "search_artist", "search_album", "search_track" }) {
            assertTrue(listed(search, tag).isEmpty());
        }

        type(search, "Day");
        Intent chosen = choose(search, "search_album", "Day Songs");
        // searched from outside the app
        assertFalse(chosen.getBooleanExtra("internalSearch", true));
        startService();
        CWMusicPlayerPlayback player = Robolectric.buildActivity(CWMusicPlayerPlayback.class, chosen).setup().get();
        Intent browser = shadowOf(player).getNextStartedActivity();
        assertEquals(CWMusicPlayerBrowserTabHost.class.getName(), browser.getComponent().getClassName());
        assertEquals(2, browser.getIntExtra("category_kind", -1));
        // The browser receives the album id as a string that must equal the long search_album
        // extra on the chosen intent.
        assertEquals(chosen.getLongExtra("search_album", -1), Long.parseLong(browser.getStringExtra("category_name")));
    }
}
