package com.gardenor.musicplayer;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TabHost;

/**
 * The browser the player opens for a result: a scrollable tab strip over six tabs in category
 * kind order (0 folders, 1 songs, 2 albums, 3 artists, 4 playlists, 5 favorites). The tabs reach
 * it through getParent(), return their choice with setResult and close it.
 */
public class CWMusicPlayerBrowserTabHost extends TabActivity implements TabHost.OnTabChangeListener {

    /**
     * The tab activities, by category kind.
     */
    PlaybackListener[] browsers = new PlaybackListener[6];

    /**
     * Null while the service is not bound.
     */
    PlaybackService playbackService;

    FavoritesDatabase favoritesDb;

    /**
     * Locks the orientation during a favorites scan and refreshes the lists after it.
     */
    StateChangeListener scanCallback = new OrientationLockCallback(this);

    /**
     * Locks the orientation during a favorites repair.
     */
    StateChangeListener repairCallback = new OrientationController(this);

    ScrollTab scrollTab;

    long currentAudioId = -1;

    long currentFavoriteId = -1;

    private TabHostServiceConnection serviceConnection = new TabHostServiceConnection(this);

    private MetaChangedReceiver metaChangedReceiver = new MetaChangedReceiver(this);

    private AlertDialog infoDialog;

    private View controlsView;

    private static final int[] tabLayouts = {R.layout.browser_tab_folders, R.layout.browser_tab_songs,
            R.layout.browser_tab_albums, R.layout.browser_tab_artists, R.layout.browser_tab_playlists,
            R.layout.browser_tab_favorites};

    @Override
    public void onCreate(Bundle icicle) {

        super.onCreate(icicle);

        setContentView(R.layout.browser_tab_host);

        // The favorites tab reads the database in its onCreate, and the first added tab is
        // created at once.
        favoritesDb = new FavoritesDatabase(this);
        controlsView = findViewById(R.id.browser_controls);

        scrollTab = (ScrollTab) findViewById(R.id.browser_tabs);
        scrollTab.setTabHost(getTabHost());

        for (int kind = 0; kind < browsers.length; kind++) {
            Intent content;
            if (kind == 0) {
                content = new Intent(this, CWMusicPlayerFolderBrowser.class);
            } else if (kind == 5) {
                content = new Intent(this, CWMusicPlayerFavoriteBrowser.class);
            } else {
                content = new Intent(this, CWMusicPlayerTagBrowser.class).putExtra("category_kind", kind);
            }
            scrollTab.addTab(MediaUtils.categoryKindName(kind), tabLayouts[kind], content);
        }
        scrollTab.setOnTabChangedListener(this);

        int kind = getIntent().getIntExtra("category_kind", 0);
        if (kind >= 0 && kind < browsers.length) {
            scrollTab.setCurrentTab(kind);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        startService(new Intent(this, CWMusicPlayerPlaybackService.class));
        bindService(new Intent(this, CWMusicPlayerPlaybackService.class), serviceConnection, 0);
        registerReceiver(metaChangedReceiver, new IntentFilter("com.gardenor.musicplayer.meta_changed"));
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            unregisterReceiver(metaChangedReceiver);
            unbindService(serviceConnection);
        } catch (IllegalArgumentException e) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        favoritesDb.close();
    }

    @Override
    public void onTabChanged(String tag) {
        refreshTab(tag);
    }

    /**
     * The id of the playing track, or -1.
     */
    long getAudioId() {
        try {
            if (playbackService != null) {
                return playbackService.getAudioId();
            }
        } catch (RemoteException e) {
        }
        return -1;
    }

    /**
     * The id of the playing favorite, or -1.
     */
    long getFavoriteId() {
        try {
            if (playbackService != null) {
                return playbackService.getFavoriteId();
            }
        } catch (RemoteException e) {
        }
        return -1;
    }

    /**
     * Marks the playing track, or for the favorites tab the playing favorite, in the tab of tag.
     */
    void refreshTab(String tag) {
        int kind = MediaUtils.parseCategoryKind(tag);
        if (browsers[kind] != null) {
            browsers[kind].onPlayingIdChanged(kind == 5 ? currentFavoriteId : currentAudioId);
        }
    }

    /**
     * Without mounted storage an info dialog shows; cancelling it closes the browser.
     */
    static void handleMediaState(CWMusicPlayerBrowserTabHost host, String state) {
        if (Intent.ACTION_MEDIA_MOUNTED.equals(state)) {
            if (host.infoDialog != null) {
                host.infoDialog.dismiss();
                host.infoDialog = null;
            }
        } else if (host.infoDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(host);
            builder.setNegativeButton(R.string.cancel_button_text, new TabHostCancelButtonListener(host));
            builder.setOnCancelListener(new FinishOnCancelListener(host));
            builder.setIcon(android.R.drawable.ic_dialog_info).setTitle(R.string.no_mount)
                    .setMessage(R.string.sdcard_inserted_no_popup_msg);
            host.infoDialog = builder.create();
            host.infoDialog.show();
        }
    }

    /**
     * Reloads every tab.
     */
    public void refreshViews() {
        for (PlaybackListener browser : browsers) {
            if (browser != null) {
                browser.onStateChanged();
            }
        }
    }

    /**
     * Deletes a track's file and media row, then lets the service take it out of its queue.
     */
    public void removeEntry(long audioId) {
        MediaUtils.deleteTrack(this, Uri.withAppendedPath(MediaUtils.AUDIO_CONTENT_URI,
                Long.toString(audioId)), playbackService);
    }

    /**
     * Deletes one favorite, or all with -1. The favorites list follows through its observed cursor.
     */
    public void deleteFavorite(long id) {
        favoritesDb.deleteEntry(id);
    }

    /**
     * Shows the controls in place of a tab's list while the list is empty, faded when animate.
     */
    public void setControlsVisible(boolean visible, boolean animate) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        if (controlsView.getVisibility() != visibility) {
            if (animate) {
                controlsView.startAnimation(AnimationUtils.loadAnimation(this,
                        visible ? R.anim.player_control_panel_fade_in : R.anim.player_control_panel_fade_out));
            }
            controlsView.setVisibility(visibility);
        }
    }

    /**
     * The tag tabs call the same controls by this name.
     */
    public void setTabBarVisible(boolean visible, boolean animate) {
        setControlsVisible(visible, animate);
    }

    /**
     * Ends the browser; its result is whatever a tab has set, else RESULT_CANCELED.
     */
    public void closeBrowser() {
        finish();
    }
}
