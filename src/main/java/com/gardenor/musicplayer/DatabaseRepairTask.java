/*
 * Checks favorites entries against the media store in the background: a media id that changed is
 * written back, and entries whose path is not in the store, or whose file is gone, are collected
 * and deleted in one batch at the end. The constructor builds the progress dialog and the wake
 * lock. onPreExecute notifies the listener, takes the lock and shows the dialog, and
 * doInBackground publishes one progress update per entry. onPostExecute hands the result code to
 * showResult, which closes the dialog, releases the lock, shows a toast and notifies the listener.
 */
package com.gardenor.musicplayer;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

/**
 * This class is a task that scans the database for missing files.
 *
 */
public class DatabaseRepairTask extends AsyncTask<String, TrackInfo, Integer> {
    private FavoritesDatabase dataSource;
    private Context mContext = null;
    private ContentResolver mContentResolver = null;
    /**
     * Keeps the screen bright during the scan; it is acquired in onPreExecute and released in
     * showResult.
     */
    private PowerManager.WakeLock mWakeLock = null;
    /**
     * Written by onCancelled on the UI thread and read by the background loop, so a cancel stops
     * the loop after the current entry and turns the result into -1.
     */
    private boolean mCanceled = false;
    private AlertDialog progressDialog;
    private ProgressBar mProgressBar;
    private StateChangeListener listener;
    private TextView messageView;
	
	public DatabaseRepairTask(Context context, FavoritesDatabase database,
	        StateChangeListener l) {
		mContext = context;
		mContentResolver = mContext.getContentResolver ();
		listener = l;
		dataSource = database;
		
		PowerManager pm = (PowerManager) mContext.getSystemService (Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock (PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "MusicPlayer");
		
		mCanceled = false;
		
		AlertDialog.Builder builder = new AlertDialog.Builder (context);
		LayoutInflater inflater = LayoutInflater.from (context);
		View layout = inflater.inflate (R.layout.repair_progress_dialog, null);
		messageView = layout.findViewById (R.id.message_view);
		mProgressBar = layout.findViewById (R.id.progress_horizontal);
		mProgressBar.setMax (100);
		mProgressBar.setProgress (0);
		// The Cancel button and the back key both cancel the dialog, which calls onCancelled
		// directly, so the task still ends through onPostExecute with -1.
		builder.setNegativeButton (android.R.string.cancel, new TaskCancelButtonListener(this));
		builder.setOnCancelListener (new TaskCancelListener(this));
		builder.setIcon (android.R.drawable.ic_dialog_info)
		    .setTitle (R.string.repair_title)
		    .setView (layout);
		progressDialog = builder.create();
	}
	
	@Override
	protected void onPreExecute () {
        if (listener != null) {
            listener.onStart();
        }
		mWakeLock.acquire ();
		progressDialog.show();
		super.onPreExecute ();
	}
	
	@Override
	protected void onCancelled () {
		mCanceled = true;
		super.onCancelled ();
	}
	
	@Override
	protected void onPostExecute (Integer result) {
		// doInBackground returns a value on every path, so result is not null here.
		showResult (result.intValue ());
	}
	
	@Override
	protected void onProgressUpdate (TrackInfo... data) {
		showProgress (data);
	}
	
	@Override
	protected Integer doInBackground (String... params) {		
		String[] mediaProjection = {
		    MediaStore.Audio.Media._ID,
		    MediaStore.Audio.Media.DATA
		};
		String[] entryProjection = {
		    "_id",
		    "media_id",
		    "_data"
		};
		Cursor c = null;
		Cursor mediaCursor = null;

        ContentResolver resolver = mContentResolver;
        ArrayList<Long> deleteList = new ArrayList<Long>();
        TrackInfo info = new TrackInfo ();
		
		try {
			// A null selection asks for all entries, and the loop reads the three columns by index
			// in this order: _id, media_id, _data.
			c = dataSource.queryEntries (entryProjection, null);
			if(c != null) {
				if(c.moveToFirst()) {
					info.isSelected = false;
					int trackCount = c.getCount ();
					// The loop has no count bound; it ends when moveToNext fails or mCanceled is
					// set.
					for(int i=0; !mCanceled; i++) {
						long entryId = c.getLong (0);
						long mediaId = c.getLong (1);
						String pathName = c.getString (2);
						try {
							// Finds the media store row whose path exactly equals the stored path.
							mediaCursor = resolver.query (MediaUtils.AUDIO_CONTENT_URI, mediaProjection,
							    MediaStore.Audio.Media.DATA + "=?",
							    new String[] { pathName },
							    null);
							if(mediaCursor != null && mediaCursor.moveToFirst() && mediaCursor.getCount() > 0) {
								long storeMediaId = mediaCursor.getLong(0);
								// Re-links the entry when the store has given the same path a new
								// id.
								if(mediaId != storeMediaId) {
									ContentValues values = new ContentValues ();
									values.put ("media_id",
									    Long.valueOf(storeMediaId));
									dataSource.updateEntry (entryId, values);
								}
								File file = new File (pathName);
								// A store row with a missing file is still deleted.
								if(!file.exists()) {
								    deleteList.add (Long.valueOf(entryId));
								}
							} else {
								deleteList.add (Long.valueOf(entryId));
							}
						} catch(Exception e) {
							Log.d ("CWMusicPlayer", "doInBackground(): could not get cursor from database - " + e.getMessage ());
							e.printStackTrace ();
						} finally {
							if(mediaCursor != null) {
								mediaCursor.close ();
							}
						}
						// The same TrackInfo is reused for every update, with its fields
						// overwritten each time.
						info.mPath = pathName;
						// For example, with trackCount 4 the entry at i=0 gives 1/4*100 = 25 and
						// the last one gives 100.
						info.percentDone = (int) ((float) (i + 1) / trackCount * 100.0f);
						publishProgress (info);
						if(c.moveToNext() == false) {
							break;
						}
					}
				}
			}
		} catch(Exception e) {
		    // The entries collected so far are still removed below.
		} finally {
		    if(c != null) {
		        c.close ();
		    }
		}
		// Runs after cancellation or an outer exception too, so the entries collected so far are
		// still deleted.
		dataSource.deleteEntries (deleteList);
		
		return mCanceled ? Integer.valueOf (-1) : Integer.valueOf (0);
	}
	
    protected void showProgress (TrackInfo... status) {
        TrackInfo info = status[0];
        // info.mPath was set in doInBackground before publishProgress.
        String pathName = MediaUtils.formatPath (info.mPath);
        int progress = info.percentDone;
        
        messageView.setText (mContext.getResources().getString(R.string.repair_progress, pathName));
        mProgressBar.setProgress (progress);
    }

    protected void showResult (int result) {
		if(progressDialog != null) {
			progressDialog.dismiss ();
		}
		
		// isHeld guards against releasing a lock that is not held.
		if(mWakeLock.isHeld ()) {
			mWakeLock.release ();
		}
		
		IconToast toast = new IconToast (mContext);
		Resources r = mContext.getResources ();
		
		// Only 0 and -1 are produced by doInBackground, and each has its own icon and message.
		switch(result) {
			case 0: {
				toast.setIcon (1);
				toast.setMessage (r.getString (R.string.repair_done));
				break;

			}
			case -1:
			{
				toast.setIcon (0);
				toast.setMessage (r.getString (R.string.repair_cancelled));
				break;
			}
		}
		toast.show ();
		if(listener != null) {
		    listener.onStop ();
		}
	}

}
