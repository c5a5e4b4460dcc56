/*
 * Answers the "media" authority from an in-memory SQLite database, because the helper gets no file
 * name, so all rows are lost with the provider. Each audio insert fills in the display name and
 * title key, sets "<unknown>" for a missing artist or album, and files the track under artist,
 * album and folder rows. The album, artist, member and folder uris read views joined to the audio
 * table, so an album or artist with no track left is not listed. Uris ending in an id, and a
 * playlist's members uri, narrow the caller's selection to that row or playlist. Inserts with a
 * non-negative id, and updates or deletes that touch rows, notify the uri they were given.
 */
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Stand-in for Android's media provider (authority "media"), which is part of the host and which
 * Robolectric lacks. It keeps audio rows in SQLite and derives from them what the player reads:
 * albums and artists, the folder index of the audio paths, and serves playlists with their
 * members, album art set through the albumart table, and the scanner's volume row. Tests and the
 * start register it with Robolectric and add tracks through ContentResolver.insert.
 */
public class MediaProvider extends ContentProvider {

    private static final int AUDIO = 1;
    private static final int AUDIO_ID = 2;
    private static final int ALBUMS = 3;
    private static final int ALBUM_ID = 4;
    private static final int ALBUM_ART = 5;
    private static final int ARTISTS = 6;
    private static final int PLAYLISTS = 7;
    private static final int PLAYLIST_ID = 8;
    private static final int MEMBERS = 9;
    private static final int FOLDERS = 10;
    private static final int SCANNER = 11;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        MATCHER.addURI("media", "external/audio/media", AUDIO);
        MATCHER.addURI("media", "external/audio/media/#", AUDIO_ID);
        MATCHER.addURI("media", "external/audio/albums", ALBUMS);
        MATCHER.addURI("media", "external/audio/albums/#", ALBUM_ID);
        MATCHER.addURI("media", "external/audio/albumart", ALBUM_ART);
        MATCHER.addURI("media", "external/audio/artists", ARTISTS);
        MATCHER.addURI("media", "external/audio/playlists", PLAYLISTS);
        MATCHER.addURI("media", "external/audio/playlists/#", PLAYLIST_ID);
        MATCHER.addURI("media", "external/audio/playlists/#/members", MEMBERS);
        MATCHER.addURI("media", "external/audio/folders", FOLDERS);
        MATCHER.addURI("media", "none/media_scanner", SCANNER);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase d) {
                d.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT"
                        + " UNIQUE NOT NULL, _display_name TEXT, title TEXT, title_key TEXT,"
                        + " artist TEXT, artist_id INTEGER, album TEXT, album_id INTEGER, track"
                        + " INTEGER, duration INTEGER, date_added INTEGER, mime_type TEXT,"
                        + " is_music INTEGER DEFAULT 1, is_ringtone INTEGER DEFAULT 0,"
                        + " folder_id INTEGER)");
                d.execSQL("CREATE TABLE artists (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " artist TEXT UNIQUE)");
                d.execSQL("CREATE TABLE albums (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " album TEXT UNIQUE, album_art TEXT)");
                d.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " name TEXT, date_added INTEGER)");
                d.execSQL("CREATE TABLE members (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " playlist_id INTEGER, audio_id INTEGER, play_order INTEGER)");
                d.execSQL("CREATE TABLE folders (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " _data TEXT UNIQUE, parent_folder TEXT, parent_folder_id INTEGER)");
                d.execSQL("CREATE TABLE scanner (volume TEXT)");
                // Albums and artists exist while a track names them.
                d.execSQL("CREATE VIEW album_info AS SELECT albums._id AS _id, albums.album AS"
                        + " album, min(audio.artist) AS artist, album_art, count(*) AS"
                        + " numsongs FROM albums JOIN audio ON audio.album_id = albums._id"
                        + " GROUP BY albums._id");
                d.execSQL("CREATE VIEW artist_info AS SELECT artists._id AS _id,"
                        + " artists.artist AS artist, count(*) AS number_of_tracks FROM artists"
                        + " JOIN audio ON audio.artist_id = artists._id GROUP BY artists._id");
                d.execSQL("CREATE VIEW member_info AS SELECT members._id AS _id, playlist_id,"
                        + " audio_id, play_order, _data, title, title_key, artist, artist_id,"
                        + " album, album_id, track, duration FROM members JOIN audio ON"
                        + " audio._id = members.audio_id");
                d.execSQL("CREATE VIEW folder_index AS SELECT _id, rtrim(substr(_data, length("
                        + "parent_folder) + 1), '/') AS _display_name, _data, 0 AS is_file,"
                        + " parent_folder, parent_folder_id FROM folders UNION ALL SELECT"
                        + " audio._id, audio._display_name, audio._data, 1, folders._data,"
                        + " folder_id FROM audio JOIN folders ON folders._id = audio.folder_id");
            }

            @Override
            public void onUpgrade(SQLiteDatabase d, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    private static String table(int match) {
        switch (match) {
        case AUDIO:
        case AUDIO_ID:
            return "audio";
        case ALBUMS:
        case ALBUM_ID:
            return "album_info";
        case ARTISTS:
            return "artist_info";
        case PLAYLISTS:
        case PLAYLIST_ID:
            return "playlists";
        case MEMBERS:
            return "member_info";
        case FOLDERS:
            return "folder_index";
        case SCANNER:
            return "scanner";
        default:
            throw new IllegalArgumentException("unknown uri");
        }
    }

    /**
     * The selection narrowed to the row or playlist that the uri names.
     */
    private static String where(int match, Uri uri, String selection) {
        String id = null;
        if (match == AUDIO_ID || match == ALBUM_ID || match == PLAYLIST_ID) {
            id = "_id = " + ContentUris.parseId(uri);
        } else if (match == MEMBERS) {
            id = "playlist_id = " + Long.parseLong(uri.getPathSegments().get(3));
        }
        if (id == null) {
            return selection;
        }
        return selection == null ? id : id + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        int match = MATCHER.match(uri);
        Cursor c = db.query(table(match), projection, where(match, uri, selection), selectionArgs,
                null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        return MATCHER.match(uri) == AUDIO_ID ? "audio/*" : null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = MATCHER.match(uri);
        ContentValues v = new ContentValues(values);
        long id;
        switch (match) {
        case AUDIO:
            String path = v.getAsString("_data");
            String name = path.substring(path.lastIndexOf('/') + 1);
            v.put("_display_name", name);
            if (v.getAsString("title") == null) {
                int dot = name.lastIndexOf('.');
                v.put("title", dot > 0 ? name.substring(0, dot) : name);
            }
            v.put("title_key", v.getAsString("title").toLowerCase());
            if (v.getAsString("artist") == null) {
                v.put("artist", "<unknown>");
            }
            if (v.getAsString("album") == null) {
                v.put("album", "<unknown>");
            }
            v.put("artist_id", keyId("artists", "artist", v.getAsString("artist")));
            v.put("album_id", keyId("albums", "album", v.getAsString("album")));
            v.put("folder_id", folderId(path.substring(0, path.lastIndexOf('/') + 1)));
            if (!v.containsKey("date_added")) {
                v.put("date_added", System.currentTimeMillis() / 1000);
            }
            id = db.insert("audio", null, v);
            break;
        case ALBUM_ART:
            // Sets the art of the album named by album_id to the image file in _data.
            ContentValues art = new ContentValues();
            art.put("album_art", v.getAsString("_data"));
            id = v.getAsLong("album_id");
            db.update("albums", art, "_id = " + id, null);
            break;
        case PLAYLISTS:
            if (!v.containsKey("date_added")) {
                v.put("date_added", System.currentTimeMillis() / 1000);
            }
            id = db.insert("playlists", null, v);
            break;
        case MEMBERS:
            v.put("playlist_id", Long.parseLong(uri.getPathSegments().get(3)));
            id = db.insert("members", null, v);
            break;
        case SCANNER:
            id = db.insert("scanner", null, v);
            break;
        default:
            throw new UnsupportedOperationException("insert " + uri);
        }
        if (id < 0) {
            return null;
        }
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    /**
     * The id of the row whose column holds the value, -1 when there is none.
     */
    private long findId(String table, String column, String value) {
        Cursor c = db.query(table, new String[] { "_id" }, column + " = ?",
                new String[] { value }, null, null, null);
        try {
            return c.moveToFirst() ? c.getLong(0) : -1;
        } finally {
            c.close();
        }
    }

    /**
     * The id of the row whose column holds the value, inserted when there is none.
     */
    private long keyId(String table, String column, String value) {
        long id = findId(table, column, value);
        if (id >= 0) {
            return id;
        }
        ContentValues v = new ContentValues();
        v.put(column, value);
        return db.insert(table, null, v);
    }

    /**
     * The id of a folder ("/a/b/"), its parents entered first, up to "/".
     */
    private long folderId(String folder) {
        long id = findId("folders", "_data", folder);
        if (id >= 0) {
            return id;
        }
        ContentValues v = new ContentValues();
        v.put("_data", folder);
        if (folder.length() > 1) {
            String parent = folder.substring(0, folder.lastIndexOf('/', folder.length() - 2) + 1);
            v.put("parent_folder_id", folderId(parent));
            v.put("parent_folder", parent);
        }
        return db.insert("folders", null, v);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        String table = match == MEMBERS ? "members" : table(match);
        ContentValues v = new ContentValues(values);
        if (match <= AUDIO_ID && v.containsKey("_data")) {
            String path = v.getAsString("_data");
            v.put("_display_name", path.substring(path.lastIndexOf('/') + 1));
            v.put("folder_id", folderId(path.substring(0, path.lastIndexOf('/') + 1)));
        }
        if (match <= AUDIO_ID && v.containsKey("title")) {
            v.put("title_key", v.getAsString("title").toLowerCase());
        }
        int count = db.update(table, v, where(match, uri, selection), selectionArgs);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        String table = match == MEMBERS ? "members" : table(match);
        String where = where(match, uri, selection);
        if (match == AUDIO || match == AUDIO_ID) {
            db.delete("members", "audio_id IN (SELECT _id FROM audio"
                    + (where == null ? "" : " WHERE " + where) + ")", selectionArgs);
        } else if (match == PLAYLIST_ID) {
            db.delete("members", "playlist_id = " + ContentUris.parseId(uri), null);
        }
        int count = db.delete(table, where, selectionArgs);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    /**
     * Opens an audio row's file.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Cursor c = query(uri, new String[] { "_data" }, null, null, null);
        try {
            // Here only a single audio row's file opens, and any other uri throws
            // FileNotFoundException; Android's provider also opens album art through its albumart
            // uris.
            if (MATCHER.match(uri) != AUDIO_ID || !c.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(new File(c.getString(0)),
                    ParcelFileDescriptor.parseMode(mode));
        } finally {
            c.close();
        }
    }
}
