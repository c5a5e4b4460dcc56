package com.gardenor.musicplayer;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.AsyncQueryHandler;
import android.content.ContentUris;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.media.session.MediaSession;
import android.net.Uri;
import android.os.Environment;
import android.os.PowerManager;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.util.LruCache;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Media helpers shared by the player, the service, the queue and the browsers: storage state,
 * preferences, the media provider queries, album art and its cover-flow loader, the wake lock and
 * the track actions (delete, add to playlist, ringtone).
 */
public final class MediaUtils {

    public static final Uri AUDIO_CONTENT_URI = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

    /**
     * The device's folder index: one row per folder (is_file 0, _id a folder id, _data ending in
     * "/") and per audio file (is_file 1, _id the audio id), each with its parent folder's path and
     * id. Roots are /mnt/sdcard/ and /mnt/sdcard/tflash/.
     */
    public static final Uri FOLDER_CONTENT_URI = Uri.parse("content://media/external/audio/folders");

    /**
     * Track cursors keep this order: the queue and the adapters read the columns by index.
     */
    private static final String[] TRACK_COLUMNS = { "_id", "_data", "artist", "album", "title",
            "track", "album_id", "duration", "artist_id" };
    private static final String[] PLAYLIST_TRACK_COLUMNS = { "audio_id AS _id", "_data", "artist",
            "album", "title", "track", "album_id", "duration", "artist_id" };
    private static final String[] ALBUM_COLUMNS = { "_id", "artist", "album", "album_art" };

    /** Category kinds as stored in the preferences; the index is the kind. */
    private static final String[] KIND_NAMES = { "folder", "songs", "album", "artist", "playlist",
            "favorites", "track" };

    private static final String TAG = "CWMusicPlayer";

    private static Context appContext;
    private static PowerManager.WakeLock wakeLock;
    private static CoverLoaderThread coverLoader;
    private static MediaSession mediaSession;
    private static int playState = 2;
    private static String topActivity;
    private static boolean skipRefresh;
    private static boolean skipTrackRefresh;
    private static boolean internalSearch;
    private static boolean sleepTimerActive;

    /** Album ids in the order of the last album query; getAlbumPosition reads it. */
    private static List<Long> albumIndex = new ArrayList<Long>();

    /** Decoded album art by album id, thumbnails and high quality kept apart. */
    private static final LruCache<Long, Bitmap> artCache = new LruCache<Long, Bitmap>(64);

    private MediaUtils() {
    }

    /**
     * Keeps the application context, creates the wake lock (release frees the previous one) and
     * starts the cover-flow art loader, which from then on loads through this context.
     */
    public static synchronized void init(Context context) {
        appContext = context.getApplicationContext();
        PowerManager pm = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "CWMusicPlayer:playback");
        wakeLock.setReferenceCounted(false);
        if (coverLoader == null) {
            coverLoader = new CoverLoaderThread();
            coverLoader.setContext(appContext);
            coverLoader.startWorker();
        } else {
            coverLoader.setContext(appContext);
        }
    }

    public static synchronized void release() {
        releaseWakeLock();
        if (coverLoader != null) {
            coverLoader.flush();
        }
    }

    // Storage and scanner

    /**
     * The primary storage as Intent.ACTION_MEDIA_MOUNTED or Intent.ACTION_MEDIA_UNMOUNTED.
     */
    public static String getStorageState(Context context) {
        return toAction(Environment.getExternalStorageState());
    }

    /**
     * With card true, the removable card under /mnt/sdcard/tflash/; otherwise the primary storage.
     */
    public static String getStorageState(boolean card, Context context) {
        if (!card) {
            return getStorageState(context);
        }
        return toAction(Environment.getExternalStorageState(new File("/mnt/sdcard/tflash/")));
    }

    private static String toAction(String state) {
        return Environment.MEDIA_MOUNTED.equals(state) ? Intent.ACTION_MEDIA_MOUNTED
                : Intent.ACTION_MEDIA_UNMOUNTED;
    }

    /**
     * The scanner lists the volume it is scanning; no row means no scan runs.
     */
    public static boolean isMediaScanning(ContentResolver resolver) {
        Cursor c = query(resolver, MediaStore.getMediaScannerUri(),
                new String[] { MediaStore.MEDIA_SCANNER_VOLUME }, null, null, null);
        if (c == null) {
            return false;
        }
        try {
            return c.getCount() > 0;
        } finally {
            c.close();
        }
    }

    /**
     * Drops the caches when the media provider does not answer, so nothing stale is shown.
     */
    public static void checkMediaDatabase(Context context) {
        Cursor c = query(context.getContentResolver(), AUDIO_CONTENT_URI, new String[] { "_id" },
                null, null, null);
        if (c == null) {
            Log.w(TAG, "media database not available");
            resetMediaCache();
        } else {
            c.close();
        }
    }

    public static void loadMediaLibrary(Context context) {
        updateMediaIndex(context);
        updateCoverArt(context);
    }

    public static void resetMediaCache() {
        synchronized (MediaUtils.class) {
            albumIndex = new ArrayList<Long>();
        }
        artCache.evictAll();
    }

    public static void refreshMediaCache() {
        resetMediaCache();
    }

    public static void updateMediaIndex(Context context) {
        Cursor c = queryAlbums(context);
        if (c != null) {
            c.close();
        }
    }

    /**
     * Queues every album's art on the loader; covers are decoded in the background.
     */
    public static void updateCoverArt(Context context) {
        CoverLoaderThread loader = coverLoader;
        if (loader == null) {
            return;
        }
        synchronized (MediaUtils.class) {
            for (Long id : albumIndex) {
                loader.addToPrefetchQueue(id);
            }
        }
        loader.resumeWorker();
    }

    public static void onAudioDeleted(long albumId) {
        artCache.remove(albumId * 2);
        artCache.remove(albumId * 2 + 1);
    }

    /**
     * The album's position in the last album query, -1 when it is not there.
     */
    public static synchronized int getAlbumPosition(long albumId) {
        return albumIndex.indexOf(albumId);
    }

    public static void releaseResources() {
        artCache.evictAll();
    }

    // Album art

    public static Bitmap getArtwork(Context context, long albumId) {
        return getArtwork(context, albumId, true, true);
    }

    /**
     * Returns the cached art, decoding it first when decodeNow is set; without it a missing entry
     * gives null and the loader fills the cache. High quality is up to 256 pixels, a thumbnail up
     * to 128. Null when the album has no art.
     */
    public static Bitmap getArtwork(Context context, long albumId, boolean decodeNow,
            boolean highQuality) {
        long key = albumId * 2 + (highQuality ? 1 : 0);
        Bitmap bitmap = artCache.get(key);
        if (bitmap != null || !decodeNow) {
            return bitmap;
        }
        Cursor c = query(context.getContentResolver(), MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Audio.Albums.ALBUM_ART }, "_id=?",
                new String[] { String.valueOf(albumId) }, null);
        if (c == null) {
            return null;
        }
        String path = null;
        try {
            if (c.moveToFirst()) {
                path = c.getString(0);
            }
        } finally {
            c.close();
        }
        if (path == null || !new File(path).exists()) {
            return null;
        }
        int size = highQuality ? 256 : 128;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= size
                && options.outHeight / (options.inSampleSize * 2) >= size) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap != null) {
            artCache.put(key, bitmap);
        }
        return bitmap;
    }

    // Cover-flow art loader

    /**
     * Runs the task after each cover the loader decodes (pre false) or before it (pre true).
     */
    public static void setCoverFlowCallback(boolean pre, Runnable task) {
        CoverLoaderThread loader = coverLoader;
        if (loader == null) {
            return;
        }
        if (pre) {
            loader.clearPreTask();
            loader.setPreTask(task);
        } else {
            loader.clearPostTask();
            loader.setPostTask(task);
        }
    }

    /**
     * Loads the covers around the item: the ten on screen first, the next ten on each side after.
     * With clear set, covers still pending are dropped first.
     */
    public static void showCoverFlowPosition(Context context, int position, boolean clear) {
        CoverLoaderThread loader = coverLoader;
        if (loader == null) {
            return;
        }
        if (clear) {
            loader.clearBuffer();
        }
        synchronized (MediaUtils.class) {
            int size = albumIndex.size();
            for (int i = Math.max(0, position - 5); i < Math.min(size, position + 5); i++) {
                loader.addToQueue(albumIndex.get(i));
            }
            for (int i = Math.max(0, position - 15); i < Math.min(size, position + 15); i++) {
                loader.addToPrefetchQueue(albumIndex.get(i));
            }
        }
        loader.resumeWorker();
    }

    public static void cancelCoverFlowUpdate() {
        if (coverLoader != null) {
            coverLoader.flush();
        }
    }

    /**
     * Inactive, the loader no longer runs the cover flow's callbacks.
     */
    public static void setCoverFlowActive(boolean active) {
        if (coverLoader != null && !active) {
            coverLoader.clearPreTask();
            coverLoader.clearPostTask();
        }
    }

    /**
     * Decodes an album's cover into the cache: high quality for covers on screen, thumbnails for
     * the prefetched ones.
     */
    public static void loadAlbumArt(Context context, long albumId, boolean prefetch) {
        getArtwork(context, albumId, true, !prefetch);
    }

    // Wake lock, states and flags

    public static void acquireWakeLock() {
        if (wakeLock != null) {
            wakeLock.acquire();
        }
    }

    public static void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    /**
     * The service's play state: 0 playing, 1 paused, 2 stopped, 3 prepared.
     */
    public static void setPlayState(int state) {
        playState = state;
    }

    public static int getPlayState() {
        return playState;
    }

    /**
     * The visible screen is the one that marked itself last; it stays marked until it unmarks
     * itself, which the player skips while it plays or opens another screen of this app.
     */
    public static synchronized void setPlayerVisible(Context context, boolean visible) {
        String name = context.getClass().getName();
        if (visible) {
            topActivity = name;
        } else if (name.equals(topActivity)) {
            topActivity = null;
        }
    }

    public static synchronized String getTopActivityName(Context context) {
        return topActivity == null ? "" : topActivity;
    }

    public static void setSkipRefresh(boolean skip) {
        skipRefresh = skip;
    }

    public static void setSkipTrackRefresh(boolean skip) {
        skipTrackRefresh = skip;
    }

    /**
     * Marks the next search as started inside the app.
     */
    public static void prepareSearch() {
        internalSearch = true;
    }

    /**
     * Whether the search being handled was started inside the app; the mark is used once.
     */
    public static boolean isInternalSearch() {
        boolean result = internalSearch;
        internalSearch = false;
        return result;
    }

    /**
     * An active session receives the media buttons; the player activates it when it starts.
     */
    public static synchronized void setMediaSessionActive(Context context, boolean active) {
        if (mediaSession == null) {
            if (!active) {
                return;
            }
            mediaSession = new MediaSession(context.getApplicationContext(), TAG);
        }
        mediaSession.setActive(active);
    }

    public static void setSleepTimerActive(boolean active) {
        sleepTimerActive = active;
    }

    public static boolean isSleepTimerActive() {
        return sleepTimerActive;
    }

    /**
     * The package of the process in the foreground, "" when none of those this app can see is.
     */
    public static String getForegroundPackage(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && info.pkgList != null && info.pkgList.length > 0) {
                    return info.pkgList[0];
                }
            }
        }
        return "";
    }

    public static boolean isScreenOn(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm.isInteractive();
    }

    /**
     * A pause with the screen on is the user leaving the player; one from the screen turning off
     * is not.
     */
    public static boolean shouldStopOnPause(Context context) {
        return isScreenOn(context);
    }

    /**
     * No list of supported models ships with the player, so no model is supported.
     */
    public static boolean isSupportedModel() {
        return false;
    }

    public static void reportError(Class<?> source) {
        Log.e(TAG, "cannot set up " + source.getName());
    }

    // Preferences

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static int getIntPref(Context context, String key, int defaultValue) {
        return prefs(context).getInt(key, defaultValue);
    }

    public static void putIntPref(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).commit();
    }

    public static long getLongPref(Context context, String key, long defaultValue) {
        return prefs(context).getLong(key, defaultValue);
    }

    public static void putLongPref(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).commit();
    }

    public static String getStringPref(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public static void putStringPref(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).commit();
    }

    /**
     * Kinds: 0 folder, 1 all songs, 2 album, 3 artist, 4 playlist, 5 favorites, 6 one track.
     */
    public static String categoryKindName(int kind) {
        return kind >= 0 && kind < KIND_NAMES.length ? KIND_NAMES[kind] : KIND_NAMES[0];
    }

    /**
     * The kind of a name from categoryKindName; 0 (folder) for null or an unknown name.
     */
    public static int parseCategoryKind(String name) {
        for (int i = 0; i < KIND_NAMES.length; i++) {
            if (KIND_NAMES[i].equals(name)) {
                return i;
            }
        }
        return 0;
    }

    public static boolean fileExists(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * The file name of a path, as the progress messages show it.
     */
    public static String formatPath(String path) {
        return path == null ? "" : path.substring(path.lastIndexOf('/') + 1);
    }

    // Queries: with a handler the query starts on it and null is returned; without one it blocks.

    private static Cursor query(Context context, AsyncQueryHandler handler, Uri uri,
            String[] projection, String selection, String[] args, String order) {
        if (handler != null) {
            handler.startQuery(0, null, uri, projection, selection, args, order);
            return null;
        }
        return query(context.getContentResolver(), uri, projection, selection, args, order);
    }

    private static Cursor query(ContentResolver resolver, Uri uri, String[] projection,
            String selection, String[] args, String order) {
        try {
            return resolver.query(uri, projection, selection, args, order);
        } catch (RuntimeException e) {
            Log.w(TAG, "query failed: " + uri, e);
            return null;
        }
    }

    public static Cursor querySongs(Context context, AsyncQueryHandler handler) {
        return query(context, handler, AUDIO_CONTENT_URI, TRACK_COLUMNS, null, null, "title_key");
    }

    public static Cursor queryAlbumTracks(Context context, long albumId) {
        return queryAlbumTracks(context, albumId, null);
    }

    public static Cursor queryAlbumTracks(Context context, long albumId,
            AsyncQueryHandler handler) {
        return query(context, handler, AUDIO_CONTENT_URI, TRACK_COLUMNS, "album_id=?",
                new String[] { String.valueOf(albumId) }, "track, title_key");
    }

    public static Cursor queryArtistTracks(Context context, long artistId,
            AsyncQueryHandler handler) {
        return query(context, handler, AUDIO_CONTENT_URI, TRACK_COLUMNS, "artist_id=?",
                new String[] { String.valueOf(artistId) }, "album, track, title_key");
    }

    public static Cursor queryPlaylistTracks(Context context, long playlistId,
            AsyncQueryHandler handler) {
        return query(context, handler,
                MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                PLAYLIST_TRACK_COLUMNS, null, null, "play_order");
    }

    /**
     * Tracks under a folder (all tracks for null) in path order, so each folder's tracks are
     * adjacent; without subfolders only the folder's own files.
     */
    public static Cursor queryTracks(Context context, String folder, boolean subfolders) {
        String selection = null;
        String[] args = null;
        if (folder != null) {
            String prefix = folder.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
            if (subfolders) {
                selection = "_data LIKE ? ESCAPE '\\'";
                args = new String[] { prefix + "%" };
            } else {
                selection = "_data LIKE ? ESCAPE '\\' AND _data NOT LIKE ? ESCAPE '\\'";
                args = new String[] { prefix + "%", prefix + "%/%" };
            }
        }
        return query(context, null, AUDIO_CONTENT_URI, TRACK_COLUMNS, selection, args, "_data");
    }

    public static Cursor queryAudio(Context context, long id) {
        return query(context, null, AUDIO_CONTENT_URI, TRACK_COLUMNS, "_id=?",
                new String[] { String.valueOf(id) }, null);
    }

    public static Cursor queryAudio(Context context, String where, String order) {
        return query(context, null, AUDIO_CONTENT_URI, TRACK_COLUMNS, where, null, order);
    }

    public static Cursor queryByPath(Context context, String path) {
        return query(context, null, AUDIO_CONTENT_URI, new String[] { "_id" }, "_data=?",
                new String[] { path }, null);
    }

    public static Cursor queryByUri(Context context, Uri uri) {
        return query(context, null, uri, new String[] { "_id" }, null, null, null);
    }

    public static Cursor queryAlbums(Context context, AsyncQueryHandler handler) {
        return query(context, handler, MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, ALBUM_COLUMNS,
                null, null, "album");
    }

    /**
     * Blocking album query; its order becomes the index getAlbumPosition reads.
     */
    public static Cursor queryAlbums(Context context) {
        Cursor c = queryAlbums(context, null);
        if (c != null) {
            List<Long> ids = new ArrayList<Long>(c.getCount());
            while (c.moveToNext()) {
                ids.add(c.getLong(0));
            }
            c.moveToPosition(-1);
            synchronized (MediaUtils.class) {
                albumIndex = ids;
            }
        }
        return c;
    }

    public static Cursor queryArtists(Context context, AsyncQueryHandler handler) {
        return query(context, handler, MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                new String[] { "_id", "artist" }, null, null, "artist");
    }

    public static Cursor queryPlaylists(Context context, AsyncQueryHandler handler) {
        return query(context, handler, MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[] { "_id", "name" }, null, null, "name");
    }

    public static void startFolderQuery(Context context, String selection,
            AsyncQueryHandler handler) {
        handler.startQuery(0, null, FOLDER_CONTENT_URI, null, selection, null, "is_file, _data");
    }

    public static Cursor queryFolders(Context context, String selection) {
        return query(context, null, FOLDER_CONTENT_URI, null, selection, null, "is_file, _data");
    }

    // Dialogs and track actions

    /**
     * An OK/Cancel dialog, built but not shown; both buttons go to the click listener.
     */
    public static AlertDialog createScanDialog(Context context, String message,
            DialogInterface.OnClickListener clickListener,
            DialogInterface.OnCancelListener cancelListener) {
        return new AlertDialog.Builder(context)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, clickListener)
                .setNegativeButton(android.R.string.cancel, clickListener)
                .setOnCancelListener(cancelListener)
                .create();
    }

    /**
     * Shows a delete confirmation for the named item.
     */
    public static void showConfirmDialog(Context context, String text,
            DialogInterface.OnClickListener clickListener,
            DialogInterface.OnCancelListener cancelListener) {
        AlertDialog dialog = createScanDialog(context, text, clickListener, cancelListener);
        dialog.setTitle(R.string.menu_delete);
        dialog.show();
    }

    /**
     * Asks, then deletes the track's file and its row, and the player's service leaves it.
     */
    public static void confirmDelete(CWMusicPlayerPlayback player, CharSequence title, Uri audioUri) {
        new AlertDialog.Builder(player)
                .setTitle(title)
                .setMessage(trackTitle(player, audioUri))
                .setPositiveButton(android.R.string.ok, new DeleteTrackListener(player, audioUri))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Deletes the file at the row's path and the row, then lets the service, when one is bound,
     * take the track out of its queue.
     */
    static void deleteTrack(Context context, Uri audioUri, PlaybackService service) {
        ContentResolver resolver = context.getContentResolver();
        Cursor c = query(resolver, audioUri, new String[] { "_data", "album_id" }, null, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                File file = new File(c.getString(0));
                if (file.exists() && !file.delete()) {
                    Log.w(TAG, "cannot delete " + file);
                }
                onAudioDeleted(c.getLong(1));
                resolver.delete(audioUri, null, null);
            }
            c.close();
        }
        try {
            if (service != null) {
                service.deleteTrack(ContentUris.parseId(audioUri));
            }
        } catch (RemoteException e) {
        }
    }

    public static void addToPlaylist(Activity activity, long audioId) {
        Uri uri = Uri.withAppendedPath(AUDIO_CONTENT_URI, Long.toString(audioId));
        addToPlaylist(activity, trackTitle(activity, uri), uri);
    }

    /**
     * Lets the user pick a playlist, or name a new one, and appends the track to it.
     */
    public static void addToPlaylist(Activity activity, String trackName, Uri audioUri) {
        Cursor c = query(activity.getContentResolver(),
                MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, new String[] { "_id", "name" },
                null, null, "name");
        int count = c == null ? 0 : c.getCount();
        long[] ids = new long[count];
        String[] names = new String[count + 1];
        for (int i = 0; i < count; i++) {
            c.moveToPosition(i);
            ids[i] = c.getLong(0);
            names[i] = c.getString(1);
        }
        if (c != null) {
            c.close();
        }
        names[count] = activity.getString(R.string.new_playlist);
        new AlertDialog.Builder(activity)
                .setTitle(trackName)
                .setItems(names, new PlaylistPickListener(activity, ids, names, audioUri))
                .show();
    }

    /**
     * Asks for a name, creates the playlist and appends the track.
     */
    static void createPlaylist(Activity activity, Uri audioUri) {
        EditText input = new EditText(activity);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.new_playlist)
                .setView(input)
                .setPositiveButton(android.R.string.ok,
                        new PlaylistNameListener(activity, input, audioUri))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Appends the track at the end of the playlist and says so.
     */
    static void addToPlaylist(Context context, long playlistId, String playlistName, Uri audioUri) {
        ContentResolver resolver = context.getContentResolver();
        Uri members = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        int order = 0;
        Cursor c = query(resolver, members, new String[] { "max(play_order)" }, null, null, null);
        if (c != null) {
            if (c.moveToFirst() && !c.isNull(0)) {
                order = c.getInt(0) + 1;
            }
            c.close();
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID,
                Long.valueOf(audioUri.getLastPathSegment()));
        values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, order);
        resolver.insert(members, values);
        Toast.makeText(context, context.getString(R.string.added_to_playlist, playlistName),
                Toast.LENGTH_SHORT).show();
    }

    public static void setAsRingtone(Activity activity, String name, Uri audioUri) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.IS_RINGTONE, 1);
        activity.getContentResolver().update(audioUri, values, null, null);
        RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE,
                audioUri);
        Toast.makeText(activity, activity.getString(R.string.ringtone_set, name),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Plays the track now: the player opens on it, by the action the service's notification
     * uses, in place of the screens above it.
     */
    public static void playAudio(Activity activity, long audioId) {
        Intent intent = new Intent("com.gardenor.musicplayer.PLAYBACK_VIEWER");
        intent.setPackage(activity.getPackageName());
        intent.putExtra("search_track", audioId);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    private static String trackTitle(Context context, Uri audioUri) {
        Cursor c = query(context.getContentResolver(), audioUri, new String[] { "title" }, null,
                null, null);
        String title = null;
        if (c != null) {
            if (c.moveToFirst()) {
                title = c.getString(0);
            }
            c.close();
        }
        return title;
    }
}
