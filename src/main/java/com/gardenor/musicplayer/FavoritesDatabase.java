/*
 * Keeps a favorites list in a local SQLite table, where each row is copied from a media provider
 * entry and holds a play_order position. Public methods work on table 0. Each private method takes
 * a table index that picks both the table name and the DataSetObservable whose monitor guards that
 * table and which is notified after changes. Inserts append at play_order equal to the current row
 * count. Single deletes and syncWithMediaProvider's pruning renumber the remaining rows back to
 * 0..n-1. Queries return ObservedCursor wrappers sorted by play_order, and close() releases the
 * database and its helper.
 */
package com.gardenor.musicplayer;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObservable;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

public class FavoritesDatabase {

	/**
	 * Projection for removeMissingEntries: indexes 2 to 5 are _data, uri, media_id and date_added,
	 * read by position in that loop.
	 */
	private static final String[] baseColumns = { "_id", "play_order",
			"_data", "uri", "media_id", "date_added" };

	/**
	 * Public projection of the stored favorites columns, for callers building queries through
	 * queryEntries.
	 */
	public final static String allColumns[] = { "_id", "play_order", "_data",
			"uri", "media_id", "date_added", "bookmark", "duration", "title",
			"album", "artist", "track", "album_id", "artist_id" };

	/**
	 * Provider projection used to confirm an entry still exists; index 2, date_added, is compared
	 * with the stored value.
	 */
	private static final String fileColumns[] = { "_id", "_data", "date_added",};

	/**
	 * Provider projection read by insertFromUri; index 6 (track) is fetched but not passed on to
	 * insertEntry.
	 */
	private static final String detailColumns[] = { "_id", "_data",
			"date_added", "title", "album", "artist", "track", "album_id",
			"duration", "artist_id" };

	/**
	 * Every table_index argument indexes this array and observers in parallel, so the two must
	 * keep the same length.
	 */
	static String tableNames[] = { "favorites0", };

	/**
	 * One observable per table; each also serves as the monitor that serializes inserts, deletes,
	 * queries and pruning on its table.
	 */
	static DataSetObservable observers[] = new DataSetObservable[tableNames.length];
	static {
		for (int i = 0; i < observers.length; i++)
			observers[i] = new DataSetObservable();
	}

	/**
	 * Incremented by each constructor call; close() does not decrement it.
	 */
	private static int instanceCount = 0;
	
	private static final String[] orderColumn = { "play_order", };

	/**
	 * Created with a reference to this instance; it is not referenced anywhere else in this class.
	 */
	private Handler syncHandler = new FavoritesSyncHandler(this);

	private Context mContext;

	private String identifier;

	private SQLiteDatabase database;

	private FavoritesDbHelper dbHelper;

	private ContentResolver mResolver;

	private ContentChangeObserver contentObserver;

	public FavoritesDatabase(Context context) {
		// The context's toString() becomes the identifier when no name is given.
		this(context, context.toString());
	}

	public FavoritesDatabase(Context context, String dbName) {
		mContext = context;
		identifier = dbName;
		mResolver = mContext.getContentResolver();
		dbHelper = new FavoritesDbHelper(context);
		// The writable database is opened at construction and kept until close().
		database = dbHelper.getWritableDatabase();
		contentObserver = null;
		if (contentObserver != null) {
			if (instanceCount == 0)
				contentObserver.onChange(false);
			mResolver.registerContentObserver(Uri.parse("content://media"),
					true, contentObserver);
		}
		instanceCount++;
	}


	private int deleteEntry(int table_index, long row_id) {
		return deleteEntry(table_index, row_id, true);
	}

	/**
	 * A row_id of -1 passes a null where clause and deletes every row. With notify set, the
	 * remaining rows are renumbered and observers told; deleteEntries passes false so it can
	 * renumber once after the whole batch.
	 */
	private int deleteEntry(int table_index, long row_id, boolean notify) {
		synchronized (observers[table_index]) {
			int count;
			count = database.delete(tableNames[table_index],
					row_id == -1L ? null : "_id=" + row_id, null);
			if (notify) {
				renumberEntries(table_index);
				notifyObservers(table_index);
			}
			return count;
		}
	}

	/**
	 * Copies path, date, duration and tags for media_id from the provider at uri into a new entry.
	 * Returns -1 when uri is null or the provider has no row for media_id. Column indexes follow
	 * detailColumns, e.g. 8 is duration and 9 is artist_id.
	 */
	private long insertFromUri(int table_index, Uri uri, long media_id,
			int bookmark) {
		if (uri == null)
			return -1L;
		Cursor cursor = mResolver.query(uri, detailColumns, "_id="
				+ media_id, null, null);
		if (cursor == null)
			return -1L;
		if (!cursor.moveToFirst()) {
			cursor.close();
			return -1L;
		}
		// Positions follow detailColumns: 1 _data, 2 date_added, 3 title, 4 album, 5 artist, 7
		// album_id.
		String data = cursor.getString(1);
		int date_added = cursor.getInt(2);
		int duration = cursor.getInt(8);
		String title = cursor.getString(3);
		String album = cursor.getString(4);
		String artist = cursor.getString(5);
		long album_id = cursor.getLong(7);
		long artist_id = cursor.getLong(9);
		cursor.close();
		return insertEntry(table_index, data, uri.toString(), media_id,
				date_added, bookmark, duration, title, album, artist,
				album_id, artist_id);
	}

	private long insertEntry(int table_index, String data, String uri,
			long media_id, int date_added, int bookmark, int duration,
			String title, String album, String artist, long album_id,
			long artist_id) {
		synchronized (observers[table_index]) {
			long resultId;

			ContentValues contentvalues = new ContentValues();
			// Appends at the end: with 3 rows present the new row gets play_order 3, which stays
			// unique while orders are kept at 0..n-1.
			contentvalues.put("play_order", Integer.valueOf(getSize(table_index)));
			contentvalues.put("_data", data);
			// Null strings and negative numbers are left out so those columns keep their defaults;
			// -1 therefore acts as "unknown" for the numeric fields.
			if (uri != null)
				contentvalues.put("uri", uri);
			if (media_id >= 0L)
				contentvalues.put("media_id", Long.valueOf(media_id));
			if (date_added >= 0)
				contentvalues.put("date_added", Integer.valueOf(date_added));
			if (bookmark >= 0)
				contentvalues.put("bookmark", Integer.valueOf(bookmark));
			if (duration >= 0)
				contentvalues.put("duration", Integer.valueOf(duration));
			if (title != null)
				contentvalues.put("title", title);
			if (album != null)
				contentvalues.put("album", album);
			if (artist != null)
				contentvalues.put("artist", artist);
			if (album_id >= 0L)
				contentvalues.put("album_id", Long.valueOf(album_id));
			if (artist_id >= 0L)
				contentvalues.put("artist_id", Long.valueOf(artist_id));
			// SQLiteDatabase.insert returns -1 on failure; observers are notified whether or not
			// the insert succeeded.
			resultId = database.insert(tableNames[table_index], null,
					contentvalues);
			notifyObservers(table_index);
			return resultId;
		}
	}

	private Cursor queryEntries(int table_index, String projection[],
			String sqlWhere) {
		return queryEntries(table_index, projection, sqlWhere, false);
	}

	private Cursor queryEntries(int table_index, String projection[],
			String sqlWhere, boolean only_tflash_sync) {
		synchronized (observers[table_index]) {
			// hide entries on the external card while it is unmounted
			if (only_tflash_sync) {
				// When the storage state for flag true reads unmounted, a NOT LIKE on _data is
				// appended, joined with AND if the caller gave a condition: "title='x'" becomes
				// "title='x' AND _data NOT LIKE '/mnt/sdcard/tflash/%' ".
				if (MediaUtils.getStorageState(true, mContext).equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
					String new_where;
					if(sqlWhere != null){
						new_where = sqlWhere +" AND ";
					}else{
						new_where = "";
					}
					new_where += MediaStore.Files.FileColumns.DATA
							+ " NOT LIKE '" + "/mnt/sdcard/tflash/%' ";
					sqlWhere = new_where;
				}
			}
			Cursor cursor = database.query(tableNames[table_index], projection,
					sqlWhere, null, null, null, "play_order");
			// Callers receive the wrapper built with this database and the table index, not the
			// raw cursor.
			return new ObservedCursor(this, cursor, table_index);
		}
	}

	/**
	 * Counts rows with count(*); insertEntry uses the result as the next play_order.
	 */
	private int getSize(int table_index) {
		final String[] cols = { "count(*)" };
		Cursor cursor = database.query(tableNames[table_index], cols,
				null, null, null, null, null);
		cursor.moveToFirst();
		int retval = cursor.getInt(0);
		cursor.close();
		return retval;
	}

	private static void notifyObservers(int table_index) {
		observers[table_index].notifyChanged();
	}

	/**
	 * Checks every entry that has a uri by querying that uri for its media_id. An entry is deleted
	 * when the provider has no such row and the path checks below fail, or when date_added
	 * differs. Deletion matches media_id, so duplicate entries of one id go together. Renumbering
	 * and notification run once, and only if something was deleted.
	 */
	private void removeMissingEntries(int table_index) {
		synchronized (observers[table_index]) {
			boolean dirty = false;
			Cursor cursor = database.query(tableNames[table_index],
					baseColumns, null, null, null, null, "play_order");
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				String uri = cursor.getString(3);
				if (uri != null) {
					long media_id = cursor.getLong(4);
					int date_added = cursor.getInt(5);
					String data = cursor.getString(2);
					Cursor mediaCursor = mResolver.query(Uri.parse(uri),
							fileColumns, "_id=" + media_id, null, null);
					// A null provider cursor leaves the entry untouched.
					if (mediaCursor != null) {
						boolean valid = true;
						mediaCursor.moveToFirst();
						if (mediaCursor.getCount() < 1) {
							// not in the media provider: keep it only while its storage
							// is not mounted or the file still exists
							valid = false;
							File f = new File(data);
							// Paths under /sdcard/ but not /sdcard/sd/ test the storage state for
							// flag false; paths under /sdcard/sd/ test flag true. Any other path
							// stays invalid and is deleted.
							if(data.substring(0,8).equals("/sdcard/") && !data.substring(0,11).equals("/sdcard/sd/")
									&& (!MediaUtils.getStorageState(false, mContext).equals(Intent.ACTION_MEDIA_MOUNTED)
									|| f != null && f.exists())){
								valid = true;
							}
							if(data.substring(0,11).equals("/sdcard/sd/")
									&& (!MediaUtils.getStorageState(true, mContext).equals(Intent.ACTION_MEDIA_MOUNTED)
									|| f != null && f.exists())){
								valid = true;
							}
						} else if (mediaCursor.getInt(2) != date_added) {
							valid = false;
						}
						mediaCursor.close();
						if (!valid) {
							database.delete(tableNames[table_index], "media_id="
									+ media_id, null);
							dirty = true;
						}

					}
				}
				cursor.moveToNext();
			}
			cursor.close();
			if (dirty) {
				renumberEntries(table_index);
				notifyObservers(table_index);
			}
		}

	}

	/**
	 * Compacts play_order to each row's position in sorted order, e.g. orders 0, 2, 5 become 0, 1,
	 * 2. Updates match rows by their old order value, and the return value counts the rows that
	 * changed.
	 */
	private int renumberEntries(int table_index) {
		int changes = 0;
		Cursor cursor = database.query(tableNames[table_index],
				orderColumn, null, null, null, null, "play_order");
		cursor.moveToFirst();
		ContentValues contentvalues = new ContentValues();
		while (!cursor.isAfterLast()) {
			int old_order = cursor.getInt(0);
			int new_order = cursor.getPosition();
			if (old_order != new_order) {
				contentvalues.put("play_order", Integer.valueOf(new_order));
				database.update(tableNames[table_index], contentvalues,
						"play_order=" + old_order, null);
				changes++;
			}
			cursor.moveToNext();
		}
		cursor.close();
		return changes;
	}

	/**
	 * Runs removeMissingEntries over every table in turn.
	 */
	public void syncWithMediaProvider() {
		Log.d("CWMusicPlayer", "called syncWithMediaProvider()");
		for (int i = 0; i < tableNames.length; i++) {
			removeMissingEntries(i);
		}
	}

	/**
	 * Updates a row by _id without renumbering or notifying observers.
	 */
	public int updateEntry(int table_index, long row_id,
			ContentValues contentvalues) {
		return database.update(tableNames[table_index], contentvalues, "_id="
				+ row_id, null);
	}

	public int updateEntry(long row_id, ContentValues contentvalues) {
		return updateEntry(0, row_id, contentvalues);
	}

	/**
	 * Expects Long row ids. Each row is deleted without notification, then the table is renumbered
	 * once. The list size is returned rather than the number of rows actually removed, and
	 * observers are not notified.
	 */
	public int deleteEntries(ArrayList list) {
		for (int i = 0; i < list.size(); i++)
			deleteEntry(0, ((Long) list.get(i)).longValue(), false);

		renumberEntries(0);
		return list.size();
	}

	/**
	 * Uses column 4 of cursor as the media id and returns column 6 (album_id) of the
	 * MediaUtils.queryAudio result, or -1 when either cursor is null.
	 */
	public long resolveAlbumId(int table_index, Cursor cursor) {
		long albumId = -1L;
		try {
			if (cursor != null) {
				Cursor audioCursor = MediaUtils.queryAudio(mContext, cursor.getLong(4));
				Log.d("CWMusicPlayer", cursor.getLong(4) + " / " + (audioCursor == null ? "null" : String.valueOf(audioCursor.getCount())));
				if (audioCursor != null) {
					try {
						audioCursor.moveToFirst();
						Log.d("CWMusicPlayer", cursor.getLong(4) + " / " +(audioCursor.getCount()));
						albumId = audioCursor.getLong(6);
					}
					finally {
						audioCursor.close();
					}
				}
			}

			return albumId;
		}
		catch (Throwable throwable) {
			throw throwable;
		}
	}

	/**
	 * Inserts even when media_id already has an entry; addEntry is the variant that skips such
	 * duplicates.
	 */
	public long insertFromUri(Uri uri, long media_id, int bookmark) {
		return insertFromUri(0, uri, media_id, bookmark);
	}

	/**
	 * Like insertFromUri, but a media_id that already has an entry is skipped and gives -2.
	 */
	public long addEntry(Uri uri, long media_id, int bookmark) {
		Cursor cursor = database.query(tableNames[0], orderColumn, "media_id=?",
				new String[] { String.valueOf(media_id) }, null, null, null);
		boolean exists = cursor.getCount() > 0;
		cursor.close();
		return exists ? -2L : insertFromUri(0, uri, media_id, bookmark);
	}

	public Cursor queryEntries(String projection[], String sqlWhere) {
		return queryEntries(0, projection, sqlWhere);
	}

	public Cursor queryEntries(String projection[], String sqlWhere,
			boolean only_tflash_sync) {
		return queryEntries(0, projection, sqlWhere, only_tflash_sync);
	}

	public long resolveAlbumId(Cursor cursor) {
		return resolveAlbumId(0, cursor);
	}

	/**
	 * instanceCount is left unchanged and the static observers remain after closing.
	 */
	public void close() {
		if (contentObserver != null)
			mResolver.unregisterContentObserver(contentObserver);
		database.close();
		dbHelper.close();
	}

	/**
	 * Public delete on table 0 that renumbers and notifies; -1 clears the table.
	 */
	public int deleteEntry(long row_id) {
		return deleteEntry(0, row_id);
	}
}
