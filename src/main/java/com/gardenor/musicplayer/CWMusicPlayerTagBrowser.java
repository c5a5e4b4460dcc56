/*
 * An Activity inside a tab host that browses the media library for one kind: all songs, or albums,
 * artists or playlists with their tracks. A ViewSwitcher holds two lists: child 0 for tracks and
 * child 1 for categories. onCreate shows an empty placeholder and starts an asynchronous category
 * query through queryHandler. The callback set on that handler handles the result, and the setup,
 * refresh and show methods switch lists, adapters, header buttons and context-menu registration.
 * The shared state is the two cursors with their adapters, currentCategoryId and currentAudioId,
 * and restoreState reopens the list and category kept in a TagBrowserState across rotation.
 */
package com.gardenor.musicplayer;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.ViewSwitcher;

/**
 * This class provides base functionality
 * for artist-, album-, playlist- and song browser.
 */
public class CWMusicPlayerTagBrowser extends Activity implements PlaybackListener {

    /**
     * Orientation of device.
     */
    private static int orientation;

    /**
     * Delay of the scroll handler messages in ms.
     */
    private static final int TIMER_INTERVALL = 250;

    /**
     * Toast with an icon, shown when a track is queued from the context menu.
     */
    private IconToast toast;

    /**
     * Parent activity; onCreate registers this browser in its browsers array at index
     * categoryKind, and its intent supplies the launch extras.
     */
    CWMusicPlayerBrowserTabHost tabHost;

    /**
     * Played by setButtonVisibility when a header button appears; it is loaded in
     * setupCategoryAdapter.
     */
    private Animation fadeInAnimation;

    /**
     * Played by setButtonVisibility when a header button is hidden; it is loaded in
     * setupCategoryAdapter.
     */
    private Animation fadeOutAnimation;

    /**
     * Used to show categories.
     */
    ListView categoryListView;

    /**
     * Adapter of categoryListView.
     */
    SimpleCursorAdapter categoryAdapter;

    /**
     * Used to show tracks.
     */
    private ListView trackListView;

    /**
     * Adapter of trackListView.
     */
    private TagBrowserAdapter trackAdapter;

    /**
     * Built in onCreate around a TagBrowserGestureListener for swipe detection.
     */
    GestureDetector gestureDetector;

    /**
     * Switches between track list (0) and category list (1).
     */
    private ViewSwitcher viewSwitcher;

    /**
     * Category kind shown: 1 songs, 2 albums, 3 artists, 4 playlists.
     */
    int categoryKind;

    /**
     * Header area above the lists; restoreState hides it for the songs kind, which has no category
     * list to go back to.
     */
    private ViewGroup topContainer;

    /**
     * Cursor with the values for categoryAdapter.
     */
    Cursor categoryCursor = null;

    /**
     * Category whose tracks are shown.
     * Default: -1.
     */
    long currentCategoryId = -1;

    /**
     * Cursor with the tracks of the current category.
     */
    Cursor trackCursor = null;

    /**
     * Id of the track being played.
     */
    private long currentAudioId = -1;

    /**
     * Actual context-menu-item to be deleted.
     */
    long contextItemId = -1;

    /**
     * Header buttons: icon and title.
     */
    Button[] headerButtons = new Button[2];

    /**
     * Posts the delayed header resize runnables of updateHeader on the UI thread.
     */
    Handler handler = new Handler();

    /**
     * Default: -1
     */
    int pendingPosition = -1;

    /**
     * Loads cursors without blocking.
     */
    QueryCallbackHandler queryHandler = null;

    /**
     * Runnable bound to this browser, kept as a field so it can be posted and removed as one
     * instance.
     */
    Runnable deferredTask = new DeferredTaskRunnable(this);

    /**
     * Message 0 is posted TIMER_INTERVALL ms after the category list is shown; every sender
     * removes any pending message 0 first, so at most one is queued.
     */
    Handler scrollHandler = new ScrollHandler(this);

    /*
     * Listens to clicks on category list view.
     */
    private AdapterView.OnItemClickListener categoryItemClickListener = new CategoryClickListener(this);

    /*
     * Listens to clicks on track list view.
     */
    private AdapterView.OnItemClickListener trackItemClickListener = new TagItemClickListener(this);

    /**
     * Handles the ringtone confirm dialog; contextItemId must be set before the dialog is shown.
     */
    private DialogInterface.OnClickListener confirmListener = new TagDialogClickListener(this);

    /**
     * Touch listener of the track list, set in onCreate.
     */
    private View.OnTouchListener trackTouchListener = new TrackTouchListener(this);

    /**
     * Queries the tracks of a category.
     *
     * @param kind
     * @param categoryId       Id of the category.
     * @param callbackHandler  null for a blocking query.
     * @return
     */
    final Cursor queryCursor(int kind, long categoryId, AsyncQueryHandler callbackHandler) {

        // With a callbackHandler the query runs asynchronously and its result arrives through the
        // handler's callbacks; without one, loadCursor relies on the cursor returned here.
        Cursor cursor = null;

        // The songs kind (1) lists every song, so categoryId is ignored; the other kinds filter by
        // album, artist or playlist id, and any other kind returns null.
        switch (kind) {

            case 1:
                cursor = MediaUtils.querySongs(this, callbackHandler);
                break;
            case 2:
                cursor = MediaUtils.queryAlbumTracks(this, categoryId, callbackHandler);
                break;
            case 3:
                cursor = MediaUtils.queryArtistTracks(this, categoryId, callbackHandler);
                break;
            case 4:
                cursor = MediaUtils.queryPlaylistTracks(this, categoryId, callbackHandler);
                break;
            default:
                break;
        }

        if (cursor != null) {

            // Managed cursors follow the Activity lifecycle, so they are deactivated and requeried
            // with it.
            startManagingCursor(cursor);
        }

        return cursor;
    }

    /**
     * Queries the categories of a category kind.
     */
    private Cursor queryCategoryCursor(int kind, AsyncQueryHandler callbackHandler) {

        Cursor cursor = null;

        // Only the kinds 2 to 4 have a category list; songs (1) and unknown kinds run no query.
        switch (kind) {
            case 2:
                cursor = MediaUtils.queryAlbums(this, callbackHandler);
                break;
            case 3:
                cursor = MediaUtils.queryArtists(this, callbackHandler);
                break;
            case 4:
                cursor = MediaUtils.queryPlaylists(this, callbackHandler);
                break;
            default:
                // No category list, notify the callbacks directly.
                ((QueryCallbackHandler) callbackHandler).notifyCallbacksEmpty();
                break;
        }

        if (cursor != null) {
            startManagingCursor(cursor);
        }

        return cursor;
    }

    /**
     * This method loads the tracks of a category blocking.
     *
     * @param kind
     * @param categoryId
     */
    private Cursor loadCursor(int kind, long categoryId) {

        // Passing no handler makes queryCursor block and return the track cursor directly.
        return queryCursor(kind, categoryId, null);
    }

    /**
     * Updates the header buttons; without title only the icon button is shown.
     */
    private void updateHeader(String title, boolean delayed) {

        Resources resources = getResources();
        int width;
        // Header width in pixels by orientation: 480 in portrait, 702 otherwise, split between the
        // icon and title buttons.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            width = 480;
        } else {
            width = 702;
        }
        // Width of the icon button when a title is shown.
        int buttonWidth = resources.getDimensionPixelSize(R.dimen.path_button_width_first);

        // Without a title the icon button takes the whole header, e.g. 480 + 10 = 490 px in
        // portrait.
        if (title == null) {
            setButtonVisibility(1, View.INVISIBLE);
            Drawable drawable = getResources().getDrawable(R.drawable.ic_folder_home);
            headerButtons[0].setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            int fullWidth = width + 10;
            // Delayed calls wait 500 ms, letting the fade of the hidden button play before the
            // icon button is widened.
            if (delayed) {
                handler.postDelayed(new ResetHeaderRunnable(this, fullWidth), 500L);
            } else {
                headerButtons[0].setLayoutParams(new LinearLayout.LayoutParams(fullWidth,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
            }
        } else {
            setButtonVisibility(1, View.VISIBLE);
            Drawable drawable = getResources().getDrawable(R.drawable.ic_folder_home);
            headerButtons[0].setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            headerButtons[1].setText(title);
            // The title button gets the rest of the header plus 20 px, since
            // createHeaderLayoutParams shifts it 10 px left over the icon; e.g. with a 100 px icon
            // button in portrait, 480 - 100 + 20 = 400 px.
            int textWidth = width - buttonWidth + 20;
            if (delayed) {
                handler.postDelayed(new ExpandHeaderRunnable(this, buttonWidth, textWidth), 500L);
            } else {
                headerButtons[0].setLayoutParams(new LinearLayout.LayoutParams(buttonWidth,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                headerButtons[1].setLayoutParams(createHeaderLayoutParams(textWidth,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
            }
        }
    }

    private void showCategoriesRoot() {
        // -1 matches no category, so selectCursorItem falls back to the first row.
        showCategories(-1);
    }

    /**
     * Layout params with a negative left margin, so that the buttons overlap.
     */
    final LinearLayout.LayoutParams createHeaderLayoutParams(int width, int height) {
        // The margins are set on a MarginLayoutParams and then copied into the
        // LinearLayout.LayoutParams that the header expects.
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                new LinearLayout.LayoutParams(width, height));
        params.setMargins(-10, 0, 0, 0);
        return new LinearLayout.LayoutParams(params);
    }

    /**
     * Shows or hides a header button with a fade animation.
     */
    private void setButtonVisibility(int index, int visibility) {
        // Only a real change starts a fade, so repeated calls don't replay it; values other than
        // VISIBLE and INVISIBLE, such as GONE, are ignored.
        if (headerButtons[index].getVisibility() != visibility) {
            if (visibility == View.VISIBLE) {
                headerButtons[index].startAnimation(fadeInAnimation);
                headerButtons[index].setVisibility(View.VISIBLE);
            } else if (visibility == View.INVISIBLE) {
                headerButtons[index].startAnimation(fadeOutAnimation);
                headerButtons[index].setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Selects the current item in the visible list.
     *
     * @param selectedId
     */
    final void selectCursorItem(long selectedId) {

        Long audioId;

        // Child 0 is the track list. There the intent's "audio_id" is searched and selectedId is
        // not used.
        if (viewSwitcher.getDisplayedChild() == 0) {

            // The track to select comes from the host intent's "audio_id" extra; -1 (absent) skips
            // the search and leaves the selection as it is.
            audioId = tabHost.getIntent().getLongExtra("audio_id", -1);

            if (audioId >= 0) {

                Cursor cursor = trackCursor;
                if (cursor != null) {

                    startManagingCursor(cursor);

                    // Linear scan on column 0 (the row id); if no row matches, the cursor is put
                    // back on the first row, so the list selects position 0.
                    cursor.moveToFirst();
                    if (cursor.getCount() > 0) {
                        boolean found = false;
                        do {
                            long id = cursor.getLong(0);

                            if (id == audioId) {
                                found = true;
                                break;
                            }

                        } while (cursor.moveToNext());

                        if (!found) {
                            cursor.moveToFirst();
                        }
                    }

                    trackListView.setSelection(cursor.getPosition());

                }
            }
        } else {

            Cursor cursor = categoryCursor;

            // The albums kind resets pendingPosition to 0 before the category is searched.
            switch (categoryKind) {

                case 2:
                    pendingPosition = 0;
                    break;
                default:
                    break;
            }

            if (cursor != null) {

                startManagingCursor(cursor);

                // Same scan as for tracks, with selectedId; e.g. selectedId -1 from
                // showCategoriesRoot matches no row, so position 0 is selected.
                cursor.moveToFirst();
                if (cursor.getCount() > 0) {
                    boolean found = false;
                    do {
                        long id = cursor.getLong(0);

                        if (id == selectedId) {
                            found = true;
                            break;
                        }

                    } while (cursor.moveToNext());

                    if (!found) {
                        cursor.moveToFirst();
                    }
                }

                categoryListView.setSelection(cursor.getPosition());

            }
        }
    }

    /**
     * @param categoryId
     */
    final void showCategories(long categoryId) {

        // The songs kind has no category list, so nothing is shown or changed for it.
        if (categoryKind != 1) {

            // The long-press menu is registered only on the visible list, so onCreateContextMenu
            // is called for that list alone.
            unregisterForContextMenu(trackListView);
            registerForContextMenu(categoryListView);

            // show the category list
            viewSwitcher.setDisplayedChild(1);
            // Collapses the header to the icon after its 500 ms delay.
            updateHeader(null, true);
            // find out positioning in list view
            selectCursorItem(categoryId);

            scrollHandler.removeMessages(0);
            scrollHandler.sendEmptyMessageDelayed(0, TIMER_INTERVALL);
        }
    }

    /**
     * Shows the tracks of a category.
     */
    final void showTracks(long categoryId) {

        // Stops the pending scroll message of the category list, which is no longer shown.
        scrollHandler.removeMessages(0);

        // Both refresh-skip flags are set before the new track query starts.
        MediaUtils.setSkipRefresh(true);
        MediaUtils.setSkipTrackRefresh(true);

        // The tracks are queried again only when the category changes or this instance has no
        // track list yet (a restored state). Until the async result arrives, an empty adapter is
        // shown.
        if (categoryId != currentCategoryId || trackAdapter == null) {

            // Puts the empty placeholder into the track list until TrackLoadCallback handles the
            // result.
            showTrackAdapter();

            if (trackCursor != null) {
                // The old track cursor is closed before the new one is requested.
                trackCursor.close();
            }
            queryHandler.setCallback(new TrackLoadCallback(this, categoryId));

            queryCursor(categoryKind, categoryId, queryHandler);

            // Negative ids (-2 for songs) are not stored, so currentCategoryId keeps its last real
            // category or -1.
            if (categoryId >= 0) {
                currentCategoryId = categoryId;
            }
        }
        viewSwitcher.setDisplayedChild(0);

        unregisterForContextMenu(categoryListView);
        registerForContextMenu(trackListView);

        // Only a real category has a header title; for songs, categoryAdapter may be null and the
        // header is left as it is.
        if (categoryId >= 0) {

            String header = null;

            // The title is the tag of a row view built by the category adapter for the matching
            // id; if no row matches, header stays null and the header shows only the icon.
            for (int i = 0; i < categoryAdapter.getCount(); i++) {

                if (categoryAdapter.getItemId(i) == categoryId) {
                    header = categoryAdapter.getView(i, null, categoryListView).getTag().toString();
                    break;
                }
            }

            updateHeader(header, false);

        }

    }

    /**
     * First time display the category where the user launched
     * TagBrowser, or the saved state.
     */
    public void restoreState(TagBrowserState savedState) {

        // Songs always open straight on the track list; -2 marks that no category is selected.
        if (categoryKind == 1) {

            topContainer.setVisibility(View.GONE);
            showTracks(-2);

        } else if (savedState != null) {

            // displayedChild is the ViewSwitcher child saved in onRetainNonConfigurationInstance: 0
            // means the track list, 1 the category list.
            if (savedState.displayedChild == 0) {
                // Reopens the same category's tracks; showTracks requeries because a new instance
                // has no trackAdapter.
                showTracks(savedState.tagId);
            } else if (savedState.displayedChild == 1) {
                currentCategoryId = savedState.tagId;
                showCategories(currentCategoryId);
            }

        } else if (categoryKind == tabHost.getIntent().getIntExtra("category_kind", -1)) {

            topContainer.setVisibility(View.VISIBLE);

            String categoryName = tabHost.getIntent().getStringExtra("category_name");
            long categoryId;

            if (categoryName != null) {
                // The category id arrives as a decimal string, e.g. "42" opens the tracks of
                // category 42.
                categoryId = Long.valueOf(categoryName);
            } else {
                categoryId = -1;
            }

            if (categoryId != -1) {
                showTracks(categoryId);
            } else {
                showCategoriesRoot();
            }
        } else {

            showCategoriesRoot();
        }

    }

    /**
     * Reloads the categories or, for songs, the tracks.
     */
    @Override
    public void onStateChanged() {

        // The cursor is closed before the new query replaces it.
        if (categoryCursor != null) {
            categoryCursor.close();
        }

        if (categoryKind != 1) {

            // setCallback is followed by addCallback, so both callbacks are registered for the
            // reload result.
            queryHandler.setCallback(new CategoryReloadCallback(this));
            queryHandler.addCallback(new CategoryCursorCallback(this));

            queryCategoryCursor(categoryKind, queryHandler);

        } else {

            queryHandler.setCallback(new TrackReloadCallback(this));
            // For songs currentCategoryId is ignored by queryCursor, so the whole song list is
            // reloaded.
            queryCursor(categoryKind, currentCategoryId, queryHandler);
        }
    }

    /**
     * Shows the category list with an empty adapter.
     */
    public void showCategoryAdapter() {

        // Placeholder while the category query runs, also shown when the list is empty.
        categoryListView.setAdapter(new EmptyTextAdapter(this));
        viewSwitcher.setDisplayedChild(1);

    }

    /**
     * Shows the track list with an empty adapter.
     */
    public void showTrackAdapter() {

        // Placeholder while the track query runs.
        trackListView.setAdapter(new EmptyTextAdapter(this));
        viewSwitcher.setDisplayedChild(0);

    }

    /**
     * This method creates the adapter from the category cursor.
     */
    public void setupCategoryAdapter() {

        switch (categoryKind) {

            // Songs have no category list; both fields are cleared and the method returns before
            // the header buttons and animations below are loaded.
            case 1:
                categoryCursor = null;
                categoryAdapter = null;
                return;
            case 2:
                // Album rows bind album art, artist and album name to the icon and two text views
                // of album_item.
                categoryAdapter = new AlbumArtCursorAdapter(this, R.layout.album_item, categoryCursor,
                        new String[]{MediaStore.Audio.Albums.ALBUM_ART, "artist", "album"}, new int[]{
                        android.R.id.icon, android.R.id.text1, android.R.id.text2});
                break;
            case 3:
                categoryAdapter = new TagCursorAdapter(this, R.layout.artist_item, categoryCursor,
                        new String[]{"artist"}, new int[]{android.R.id.text1});
                break;
            case 4:
                categoryAdapter = new TagCursorAdapter(this, R.layout.artist_item, categoryCursor, new String[]{"name"},
                        new int[]{android.R.id.text1});
                break;
            default:
                break;
        }

        // The header buttons and fade animations are only found and loaded below, so updateHeader
        // and setButtonVisibility need this method to have run first.
        categoryListView.setAdapter(categoryAdapter);

        categoryListView.setOnItemClickListener(categoryItemClickListener);

        orientation = getResources().getConfiguration().orientation;

        headerButtons[0] = (Button) findViewById(R.id.header_img_btn);
        headerButtons[1] = (Button) findViewById(R.id.header_txt_btn);

        // load animation files
        fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.player_control_panel_fade_in);
        fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.player_control_panel_fade_out);

        // Determine the device orientation
        orientation = getResources().getConfiguration().orientation;

    }

    /**
     * This method creates the adapter from the track cursor.
     */
    public void setupTrackAdapter() {

        /*
         * If no tracks are found in a category,
         * the category list is shown again.
         */
        if (trackCursor != null) {
            // Only a non-empty result gets an adapter, except for songs, where an empty list is
            // still shown.
            if (trackCursor.getCount() > 0) {

                trackAdapter = new TagBrowserAdapter(this, R.layout.artist_item, trackCursor, new String[]{
                        MediaStore.Audio.Media.TITLE}, new int[]{android.R.id.text1});

                // The adapter marks the playing track, whose id may have arrived before the list
                // was built.
                trackAdapter.setPlayingId(currentAudioId);
                trackListView.setAdapter(trackAdapter);

            } else {
                if (categoryKind == 1) {

                    trackAdapter = new TagBrowserAdapter(this, R.layout.artist_item, trackCursor, new String[]{
                            MediaStore.Audio.Media.TITLE}, new int[]{android.R.id.text1});

                    trackAdapter.setPlayingId(currentAudioId);
                    trackListView.setAdapter(trackAdapter);

                } else {

                    // Reset the state
                    currentCategoryId = -1;

                    // An empty category falls back to the root list instead of showing an empty
                    // track list.
                    showCategoriesRoot();
                }
            }
        }

    }

    /**
     * Refresh internal cursor from source
     */
    public void refreshCategoryCursor() {

        if (categoryCursor != null) {

            try {

                if (categoryAdapter != null) {
                    // Rebinds the adapter to categoryCursor; an IllegalArgumentException from the
                    // adapter finishes the activity.
                    categoryAdapter.changeCursor(categoryCursor);
                }

            } catch (IllegalArgumentException e) {
                finish();
            }

        }
    }

    /**
     * Click on the header icon goes back to the category list.
     * @param v
     */
    public void clickHandlerFolderTop(View v) {

        // Only the icon button reacts, and only while the track list is shown; it returns to the
        // category list with the current category selected.
        switch (v.getId()) {

            case R.id.header_img_btn:
                if (viewSwitcher.getDisplayedChild() == 0) {
                    showCategories(currentCategoryId);
                }
                break;

            default:
                break;

        }

    }

    /**
     * Refresh internal cursor from source
     */
    public void refreshTrackCursor() {

        try {

            // Both the cursor and an adapter must exist; before setupTrackAdapter has run nothing
            // is refreshed.
            if (trackCursor != null && trackAdapter != null) {

                // An adapter that currently shows no rows is rebound only for songs; for other
                // kinds the category is reset and the root list is shown.
                if (trackAdapter.getCount() > 0) {

                    trackAdapter.changeCursor(trackCursor);

                } else {

                    if (categoryKind == 1) {

                        trackAdapter.changeCursor(trackCursor);

                    } else {

                        // Reset the state
                        currentCategoryId = -1;

                        showCategoriesRoot();
                    }
                }

            }

        } catch (IllegalArgumentException e) {
            // As in refreshCategoryCursor, an IllegalArgumentException while rebinding finishes
            // the activity.
            finish();
        }

    }

    /**
     * Updates the played-icon in the lists.
     */
    @Override
    public void onPlayingIdChanged(long audioId) {

        // Kept so that setupTrackAdapter can mark the track on adapters built later.
        currentAudioId = audioId;

        if (categoryAdapter != null) {

            // invalidateViews redraws the visible rows so the playing icon moves without a
            // requery.
            categoryListView.invalidateViews();

        }

        if (trackAdapter != null) {
            trackAdapter.setPlayingId(currentAudioId);

            trackListView.invalidateViews();
        }

    }

    public void setTabVisible(boolean newVisible) {
        // Forwards to the host, which shows or hides its tab bar; the second argument is always
        // true here.
        tabHost.setTabBarVisible(newVisible, true);
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();

        // After the default back handling the host closes its browser as well.
        tabHost.closeBrowser();

    }

    /**
     * Context-menu-item selected.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // info.id is the row id of the long-pressed item: a track id in the track list, a category
        // id in the category list.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        long rowId = info.id;

        switch (item.getItemId()) {

            case R.id.menu_play_selection: {

                // The row is inserted into the host's favorites database as an audio content item
                // with 0 as the last argument, and the toast confirms it.
                tabHost.favoritesDb.insertFromUri(MediaUtils.AUDIO_CONTENT_URI, rowId, 0);

                toast.setIcon(1);
                toast.setMessage(getString(R.string.now_playing));
                toast.show();

                return true;
            }

            case R.id.context_menu_lastviewed: {

                MediaUtils.addToPlaylist(this, rowId);
                return true;
            }
            case R.id.menu_trackbrowser_toneradd_selection: {

                // The item's content URI is the audio URI with the row id appended, e.g. row 17
                // gives AUDIO_CONTENT_URI/17.
                Uri contentUri = Uri.withAppendedPath(MediaUtils.AUDIO_CONTENT_URI, Long.toString(rowId));
                String tag = info.targetView.getTag().toString();

                MediaUtils.setAsRingtone(this, tag, contentUri);

                return true;
            }

            case R.id.menu_trackbrowser_ringtone_selection: {

                // confirmListener reads contextItemId when the user confirms, so it is set before
                // the dialog opens.
                contextItemId = rowId;
                String tag = info.targetView.getTag().toString();
                MediaUtils.showConfirmDialog(this, tag, confirmListener, null);
                return true;
            }

            case R.id.menu_rescan_selection: {

                // The scan task gets the kind and id as strings, e.g. {"2", "17"} for album 17; a
                // row id of -1 starts no scan.
                if (rowId != -1) {

                    new MediaScanTask(this, tabHost.favoritesDb, tabHost.scanCallback).execute(
                            new String[]{String.valueOf(categoryKind), String.valueOf(rowId)});
                }

                return true;
            }

            case R.id.menu_trackbrowser_play_my_selection: {

                Intent result = new Intent();
                result.putExtra("category_kind", categoryKind);

                // category_name carries the id as a string, the same format restoreState parses
                // back.
                if (rowId != -1) {
                    result.putExtra("category_name", String.valueOf(rowId));
                }

                // Blocking query, since the result must be known before the browser closes.
                Cursor tracks = loadCursor(categoryKind, rowId);
                startManagingCursor(tracks);

                // set requested track id
                if (tracks != null && tracks.moveToFirst()) {

                    result.putExtra("audio_id", tracks.getLong(0));

                    // Return the result to the host
                    tabHost.setResult(RESULT_OK, result);
                    tabHost.closeBrowser();
                    finish();
                }

                return true;
            }

            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     * Sets up the views and loads the categories cursor from provider.
     */
    @Override
    public void onCreate(Bundle icicle) {

        super.onCreate(icicle);

        setContentView(R.layout.fragment_tags_browser);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Defaults to 0 when the extra is missing, which also selects index 0 in the host's
        // browsers array.
        categoryKind = getIntent().getIntExtra("category_kind", 0);
        // The browser only works inside the tab host; getParent must return a
        // CWMusicPlayerBrowserTabHost.
        tabHost = (CWMusicPlayerBrowserTabHost) getParent();
        tabHost.browsers[categoryKind] = this;

        topContainer = (ViewGroup) findViewById(R.id.folder_top);
        viewSwitcher = (ViewSwitcher) findViewById(R.id.switch_tags);
        // No animation for the first child shown.
        viewSwitcher.setAnimateFirstView(false);

        // Created on the UI thread, so query results are delivered through its message queue after
        // onCreate has returned and the fields below are set.
        queryHandler = new QueryCallbackHandler(getContentResolver());
        // Set when the activity is recreated after a rotation, null on a fresh start.
        TagBrowserState savedState = (TagBrowserState) getLastNonConfigurationInstance();

        categoryListView = (ListView) findViewById(R.id.tags_view);
        // The category list shows the placeholder until the query completes.
        showCategoryAdapter();

        if (categoryCursor != null) {
            categoryCursor.close();
        }

        // InitialLoadCallback gets the saved state; restoreState is the method that reopens it.
        queryHandler.setCallback(new InitialLoadCallback(this, savedState));
        queryCategoryCursor(categoryKind, queryHandler);

        toast = new IconToast(this);

        trackListView = (ListView) findViewById(R.id.tagtracks_view);
        trackListView.setOnItemClickListener(trackItemClickListener);

        // Gesture detection (swipe)
        gestureDetector = new GestureDetector(new TagBrowserGestureListener(this));

        trackListView.setOnTouchListener(trackTouchListener);

        // The scroll and touch listeners of the category list work together with the scroll
        // handler message started below.
        categoryListView.setOnScrollListener(new ListScrollListener(this));
        categoryListView.setOnTouchListener(new ListTouchListener(this));

        scrollHandler.removeMessages(0);
        scrollHandler.sendEmptyMessageDelayed(0, TIMER_INTERVALL);

    }

    /**
     * Prepares the menu for long press on a list item.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {

        // The inflated menu and header title depend on the pressed list: track rows get the track
        // menu, category rows the category menu.
        super.onCreateContextMenu(menu, view, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        if (view == trackListView) {

            // The row view's tag holds the item's title.
            menu.setHeaderTitle(info.targetView.getTag().toString());
            getMenuInflater().inflate(R.menu.item_pressed_track, menu);

        } else {

            menu.setHeaderTitle(info.targetView.getTag().toString());
            getMenuInflater().inflate(R.menu.item_pressed_category, menu);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        super.onCreateOptionsMenu(menu);
        // The options menu is the same for every kind; its only handled item is search.
        getMenuInflater().inflate(R.menu.main_dispatcher, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.menu_saerch:
                onSearchRequested();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Set on every pause.
        MediaUtils.setSkipRefresh(true);
    }

    @Override
    public void onResume() {

        super.onResume();

        // Clears any position left by selectCursorItem before the activity is shown again.
        pendingPosition = -1;
    }

    /**
     * On rotation of the screen the shown list and category are kept.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {

        // The state object carries the shown list and category to the next instance through
        // getLastNonConfigurationInstance in onCreate.
        TagBrowserState state = new TagBrowserState(this);

        // The shown child is saved as displayedChild, so restoreState can reopen the same list
        // and category.
        state.displayedChild = viewSwitcher.getDisplayedChild();
        // tagId is reopened by showTracks for the track list, or preselected in the category list
        // by showCategories.
        state.tagId = currentCategoryId;

        return state;
    }

    @Override
    public boolean onSearchRequested() {
        // MediaUtils prepares the search before the platform search starts.
        MediaUtils.prepareSearch();
        return super.onSearchRequested();
    }

}
