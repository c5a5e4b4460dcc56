package com.gardenor.musicplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.android.providers.media.MediaProvider;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's side for tests: registers the media provider stand-in and adds tracks to it the way
 * the media scanner would, giving each file a duration for Robolectric's media player, and runs
 * the playback service for the app's binds.
 */
final class TestMedia {

    private TestMedia() {
    }

    /**
     * Registers the provider stand-in; the storage is mounted, as on a device with its card in.
     */
    static void install() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    /**
     * Creates the service, as Android does for the app's startService and bindService, and hands
     * its binder to the app's binds.
     */
    static ServiceController<CWMusicPlayerPlaybackService> startService() {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<CWMusicPlayerPlaybackService> service =
                Robolectric.buildService(CWMusicPlayerPlaybackService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, CWMusicPlayerPlaybackService.class),
                service.get().onBind(new Intent(app, CWMusicPlayerPlaybackService.class)));
        return service;
    }

    static long addTrack(String path, String title, String artist, String album, int durationMs) {
        ContentValues values = new ContentValues();
        values.put("_data", path);
        values.put("title", title);
        values.put("artist", artist);
        values.put("album", album);
        values.put("duration", durationMs);
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        return Long.parseLong(uri.getLastPathSegment());
    }
}
