/*
 * Adds the tracks returned by one media query to the favorites database in the background, behind
 * a cancellable progress dialog. The constructor builds the dialog and the wake lock, and
 * onPreExecute notifies the listener, takes the lock and shows the dialog. doInBackground runs the
 * query picked by params[0], adds each row and publishes progress. onPostExecute passes the result
 * code to showScanResult, which closes the dialog, releases the lock, shows a matching toast and
 * notifies the listener. Cancelling the dialog reaches onCancelled through ScanCancelListener,
 * setting mCanceled, which stops the loop and makes the result -3.
 */
package com.gardenor.musicplayer;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * This class is a task that adds the tracks returned by a media
 * query to the database.
 * 
 * String[0] selects the query ("0", "2", "3" or "4"),
 * String[1] holds the argument of the query.
 * 
 */
public class MediaScanTask extends AsyncTask<String, TrackInfo, Integer> {
    private Context mContext = null;
    private ContentResolver mContentResolver = null;
    /**
     * Keeps the screen bright while tracks are added; it is taken in onPreExecute and released in
     * showScanResult.
     */
    private PowerManager.WakeLock mWakeLock = null;
    /**
     * Set on the UI thread by onCancelled and checked by the background loop before each track.
     */
    private boolean mCanceled = false;
    private FavoritesDatabase dataSource;
    private AlertDialog progressDialog;
    private ProgressBar mProgressBar;
    private StateChangeListener listener;
    private TextView messageView;
    
    /**
     * The constructor.
     *
     * @param context the Android context.
     * @param database the database to store the media entries.
     * @param l the callback to update the UI once the task is done.
     */
    public MediaScanTask (Context context, FavoritesDatabase database,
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
        View layout = inflater.inflate (R.layout.favorite_scan_dialog, null);
        messageView = layout.findViewById (R.id.message_view);
        mProgressBar = layout.findViewById (R.id.progress_horizontal);
        mProgressBar.setMax (100);
        mProgressBar.setProgress (0);
        // Both the Cancel button and the back key cancel the dialog, and ScanCancelListener then
        // calls onCancelled directly, so onPostExecute still runs and reports -3.
        builder.setNegativeButton (android.R.string.cancel, new ScanCancelButtonListener(this));
        builder.setOnCancelListener (new ScanCancelListener(this));
        builder.setIcon (android.R.drawable.ic_dialog_info)
            .setTitle (R.string.favorite_scan_title)
            .setView (layout);
        progressDialog = builder.create();
    }
    
    /**
     * The method invoked just before the background thread
     * is launched. This method is invoked in the UI thread context.
     *
     * The UI stuff are done here.
     */
    @Override
    protected void onPreExecute () {
        if (listener != null) {
            listener.onStart();
        }
        mWakeLock.acquire ();
        progressDialog.show();
        super.onPreExecute ();
    }
    
    /**
     * The method invoked when the database scan is cancelled.
     *
     * @see android.os.AsyncTask#onCancelled()
     */
    @Override
    protected void onCancelled () {
        mCanceled = true;
        super.onCancelled ();
    }
    
    /**
     * The method invoked when the task finishes.
     *
     * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
     */
    @Override
    protected void onPostExecute (Integer result) {
        showScanResult (result.intValue ());
    }
    
    @Override
    protected void onProgressUpdate (TrackInfo... data) {
        showScanProgress (data);
    }
    
    /**
     * This method is the actual code that runs the scanner.
     *
     * @see android.os.AsyncTask#doInBackground(java.lang.Object[])
     */
    @Override
    protected Integer doInBackground (String... params) {
        Cursor c = null;
        // params[0] goes through Integer.decode, so text that is not a number throws here, while a
        // number outside 0, 2, 3 and 4 leaves c null and gives -4.
        int mode = Integer.decode (params[0]);
        
        switch(mode) {
            case 0: {
                // Mode 0 passes params[1] as a string, and the other modes decode it to an int id.
                c = MediaUtils.queryTracks (mContext,
                        params[1], false);
                break;
            }
            case 2: {
                c = MediaUtils.queryAlbumTracks (mContext,
                    Integer.decode(params[1]).intValue(), null);
                break;
            }
            case 3: {
                c = MediaUtils.queryArtistTracks (mContext,
                    Integer.decode(params[1]).intValue(), null);
                break;
            }
            case 4: {
                c = MediaUtils.queryPlaylistTracks (mContext,
                    Integer.decode(params[1]).intValue(), null);
                break;
            }
        }
        int total = 0;
        int passed = 0;
        int failed = 0;
        int skipped = 0;
        
        if(c != null) {
            if (c.moveToFirst()) {
            	// total is left at 0 when the cursor is null or empty, which gives -4.
            	total += c.getCount ();
                int trackCount = c.getCount();
                TrackInfo info = new TrackInfo ();
                info.isSelected = true;
                //
                // Iteratively passes in the track information into the
                // database.
                //
                for(int i=0; !mCanceled; i++) {
                	// Column 0 is read as the media id and column 1 as the path.
                	long id = c.getLong (0);
                	String pathName = c.getString (1);
                	// id is reused to hold addEntry's return value: -1 counts as failed, -2 as
                	// skipped, and anything else as added.
                	id = dataSource.addEntry(
                	        MediaUtils.AUDIO_CONTENT_URI, id, 0);
                    if(id == -1) {
                        failed++;
                    } else if(id == -2) {
                        skipped++;
                    } else {
                        passed++;
                    }
                    // The same TrackInfo is overwritten and published for every track.
                    info.mPath = pathName;
                    // For example, with 8 tracks the first gives 1/8*100 = 12 and the last gives
                    // 100.
                    info.percentDone = (int) ((float) (i + 1) / trackCount * 100.0f);
                    publishProgress (info);
                    if(c.moveToNext() == false) {
                        break;
                    }
                }
            }
        }
        
        if(c != null) {
            c.close ();
        }
        
        // Checked in this order: cancelled -3, no tracks -4, any added 0, all skipped -2, else -1.
        // For example, total 5 with 0 passed gives -2 when skipped is 5, but -1 when skipped is 3
        // and failed is 2.
        return mCanceled ? Integer.valueOf (-3) :
                total == 0 ? Integer.valueOf (-4) :
                        passed > 0 ? Integer.valueOf (0) :
                            skipped == total ? Integer.valueOf (-2) :
                                Integer.valueOf (-1);
    }
    
    protected void showScanProgress (TrackInfo... status) {
        TrackInfo info = status[0];
        String pathName = MediaUtils.formatPath (info.mPath);
        int progress = info.percentDone;
        
        messageView.setText (mContext.getResources().getString(R.string.favorite_scan_progress, pathName));
        mProgressBar.setProgress (progress);
    }
    
    /**
     * The method that shows the result of the scan in a toast
     * and notifies the listener.
     *
     * @param result the code result.
     */
    protected void showScanResult (int result) {
        if(progressDialog != null) {
            progressDialog.dismiss ();
        }
        
        // The isHeld check avoids releasing a lock that is not held.
        if(mWakeLock.isHeld ()) {
            mWakeLock.release ();
        }
        
        IconToast toast = new IconToast (mContext);
        Resources r = mContext.getResources ();
        
        // Each code from doInBackground gets its own message, with icon 1 only for success.
        switch(result) {
            case 0: {
                toast.setIcon (1);
                toast.setMessage (r.getString (R.string.favorite_scan_done));
                break;
            }
            case -1: {
                toast.setIcon (0);
                toast.setMessage (r.getString (R.string.favorite_scan_failed));
                break;
            }
            case -2: {
                toast.setIcon (0);
                toast.setMessage (r.getString (R.string.favorite_scan_skipped));
                break;
            }
            case -3: {
                toast.setIcon (0);
                toast.setMessage (r.getString (R.string.favorite_scan_cancelled));
                break;
            }
            case -4: {
                toast.setIcon (0);
                toast.setMessage (r.getString (R.string.favorite_scan_no_tracks));
            }
        }
        toast.show ();
        // The listener is told to stop after the toast is shown.
        if(listener != null) {
            listener.onStop ();
        }
    }
}
