/*
 * Lists the entries of the tab host's favorites database and lets the user open, play, add to a
 * playlist or delete them. onCreate registers the activity in slot 5 of the tab host's browsers
 * array and queries every entry through queryCursor. It binds the title column with
 * FavoriteCursorAdapter and selects the row named by the favorite_id extra of the tab host's
 * intent. PlaybackListener calls keep the list current: onStateChanged swaps in a fresh cursor and
 * onPlayingIdChanged marks the playing row. Clicking a selectable row hands the choice back
 * through the tab host's result, and deletes go through confirm dialogs whose listeners are built
 * in the constructor.
 */
package com.gardenor.musicplayer;

import android.app.ListActivity;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

public class CWMusicPlayerFavoriteBrowser extends ListActivity implements PlaybackListener
{
    /**
     * Row id of the entry whose delete was chosen from the context menu. It stays -1 until a
     * delete is requested and is written just before the confirm dialog opens.
     */
    long contextItemId = -1;
    CWMusicPlayerBrowserTabHost tabHost;
    private Cursor mCursor;
    private FavoriteCursorAdapter adapter;
    private DialogInterface.OnClickListener deleteListener;        
    private DialogInterface.OnClickListener deleteAllListener;
    
    public CWMusicPlayerFavoriteBrowser()
    {
        super();
        // Both dialog listeners are built once per activity, are given this activity, and are
        // reused for every confirm dialog shown later.
        this.deleteListener = new FavoriteDialogListener(this);
        this.deleteAllListener = new FavoriteDeleteAllDialogListener(this);
    }
    
    /**
     * Returns null when no database is given. Otherwise it returns every entry (no where clause),
     * and a non-null cursor is put under activity management so the lifecycle handles it.
     */
    private Cursor queryCursor(FavoritesDatabase db)
    {
    	Cursor cursor = null;
        
        if(db == null)
        {
	        cursor = null;
        }
        else
        {
    	    cursor = db.queryEntries(FavoritesDatabase.allColumns, null);
    	    
    	    if (null != cursor)
    	    {
    	        startManagingCursor(cursor);
    	    }
        }
	    
	    return cursor;
    }
    
    private void selectFavorite()
    {
    	// The favorite to highlight comes from the tab host's launching intent, not this
    	// activity's own intent. The id is -1 when the extra is absent, and any negative id skips
    	// selection.
    	Intent intent = tabHost.getIntent();
        long id = intent.getLongExtra("favorite_id", -1L);
        
        if (id >= 0)
        {
	        Cursor cursor = mCursor;
	        if (null != cursor)
	        {
	            cursor.moveToFirst();
	            if (cursor.getCount() > 0)
	            {
	                boolean match = false;
	                // Linear scan on column 0, the row id. For example, rows with ids 3, 7 and 9
	                // and a requested id of 7 stop at position 1. With no match the cursor goes
	                // back to the first row, so position 0 is selected.
	                while (true)
	                {
	                    long rowId = cursor.getLong(0);
	                    
	                    if (rowId == id)
	                    {
	                        match = true;
	                        break;
	                    }
	                    
	                    if (!cursor.moveToNext())
	                    {
	                        break;
	                    }
	                }
	                
	                if (!match)
	                {
	                    cursor.moveToFirst();
	                }
	            }
	            
	            setSelection(cursor.getPosition());
	        }
        }
    }
    
    public void refreshFavorite(long id)
    {
        // force list to check for playing item next redraw
        adapter.setPlayingId(id);
        getListView().invalidateViews();
    }

    // PlaybackListener implementation
    
    @Override
    public void onStateChanged()
    {
        // The old cursor is released and closed before the requery. mCursor becomes null here when
        // the tab host has no database.
        if (null != mCursor)
        {
            stopManagingCursor(mCursor);
            mCursor.close();
        }
        
        mCursor = queryCursor(tabHost.favoritesDb);
        
        try
        {
        	// If the adapter rejects the new cursor with IllegalArgumentException, the activity
        	// finishes.
        	adapter.changeCursor(mCursor);
        }
        catch(IllegalArgumentException e)
        {
        	finish();
        }
    }

    @Override
    public void onPlayingIdChanged(long id)
    {
        refreshFavorite(id);
    }

    public void setControlsVisible(boolean visible)
    {
    	// Passes false as the second flag; the folder browser passes true for the same call.
    	tabHost.setControlsVisible(visible, false);
    }
    
    
    /**
     * activity override
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // The tab host is told to close the browser after the default back handling has run.
        tabHost.closeBrowser();
    }
    
    
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        // For this cursor-backed list, the id is the row's _id in the favorites table, which the
        // queries below select on.
        long id = menuInfo.id;
        
        boolean isOK = false;
        switch(item.getItemId())
        {
            case R.id.ctx_play:
            {
                try
                {
                    // The id is a long, so concatenating it gives a clause such as "_id = 12" with
                    // nothing to escape.
                    String sqlWhere = "_id = " + id;
                    Cursor cursor = tabHost.favoritesDb.queryEntries(FavoritesDatabase.allColumns, sqlWhere);
                    startManagingCursor(cursor);
                    
                    if ((null != cursor) && cursor.moveToFirst())
                    {
                    	// Column 4 of the favorites row holds the media-store audio id that
                    	// playback uses.
                    	long audioId = cursor.getLong(4);
                    	MediaUtils.playAudio(this, audioId);
                    }
                    // The cursor is released from activity management and closed right after the
                    // single read.
                    stopManagingCursor(cursor);
                    cursor.close();
                }
                catch(SQLiteException e)
                {
                }
                // A SQLiteException is swallowed, so the menu item still counts as handled.
                isOK = true;
                break;
            }
            case R.id.ctx_add_to_playlist:
            {
                try
                {
                	Uri contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                	
                    String sqlWhere = "_id = " + id;
                    Cursor cursor = tabHost.favoritesDb.queryEntries(FavoritesDatabase.allColumns, sqlWhere);
                    startManagingCursor(cursor);
                    
                    if ((null != cursor) && cursor.moveToFirst())
                    {
                    	long audioId = cursor.getLong(4);
                    	
                        // Builds the external audio URI for that id; for example, audio id 42
                        // gives EXTERNAL_CONTENT_URI with "/42" appended.
                        contentUri = ContentUris.withAppendedId(contentUri, audioId);
                        // The row view's tag supplies the track name passed to addToPlaylist.
                        String trackName = menuInfo.targetView.getTag().toString();
                        MediaUtils.addToPlaylist(this, trackName, contentUri);
                    }
                    stopManagingCursor(cursor);
                    cursor.close();
                }
                catch(SQLiteException e)
                {                	
                }
                isOK = true;
                break;
            }
            case R.id.ctx_delete:
            {
                // Kept on the activity because a DialogInterface click callback receives only the
                // dialog and the button, not this menu info.
                contextItemId = id;
                
                String trackName = menuInfo.targetView.getTag().toString();
                MediaUtils.showConfirmDialog(this, trackName, deleteListener, null);
                
                isOK = true;
                break;
            }
            default :
            {
                isOK = super.onContextItemSelected(item);
                break;
            }
            
        }
        
        return isOK;
    }
    
    
    @Override
    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
        setContentView(R.layout.favorite_browser);
        // make this screen play music when the volume keys are pressed
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // The activity must run inside CWMusicPlayerBrowserTabHost, since getParent is cast
        // without a check; slot 5 of browsers is this tab's entry.
        tabHost = (CWMusicPlayerBrowserTabHost) getParent();
        tabHost.browsers[5] = this;
        
        registerForContextMenu(getListView());
        
        int layout = R.layout.favorite_item;
        int textViewId = android.R.id.text1;
        
    	// Only the title column is bound, into text1 of favorite_item.
    	String[] cols = new String[] {
            	"title"
        };
    	int[] viewIds = new int[] {
            	textViewId
        };
        
        mCursor = queryCursor(tabHost.favoritesDb);
        
        adapter = new FavoriteCursorAdapter(this, layout, mCursor, cols, viewIds);
        setListAdapter(adapter);
        
        // Runs after the adapter is set, so setSelection applies to the populated list.
        selectFavorite();
    }
    
    
    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo)
    {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)contextMenuInfo;
        
        String trackName = menuInfo.targetView.getTag().toString();
        contextMenu.setHeaderTitle(trackName);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.favorite_context, contextMenu);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.favorite_options, menu);
        return true;
    }
    
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
    	// The row holder's selected flag decides whether the entry can be opened; otherwise a
    	// toast explains that it is missing.
    	TrackItemHolder item = (TrackItemHolder)v.getTag();
    	if(item.selected)
    	{
	        Intent intent = new Intent();
	        // Result extras: category kind 5 marks a favorite, category_name is the fixed "0", and
	        // favorite_id carries the clicked row id.
	        intent.putExtra("category_kind", 5);
	        intent.putExtra("category_name", "0");
	        intent.putExtra("favorite_id", id);
	        // The result is set on the parent tab host, not on this activity. The browser is then
	        // closed and this activity finishes.
	        tabHost.setResult(RESULT_OK, intent);
	        tabHost.closeBrowser();
	        finish();
    	}
    	else
    	{
            // The message is the missing-title string, a blank line, then the hint string.
            String message = getResources().getString(R.string.favorite_missing_title);
            message += "\n\n"; 
            message += getResources().getString(R.string.favorite_missing_hint);
            
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    	}
    }

    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean isOK = false;
        switch(item.getItemId())
        {
            case R.id.opt_do_search:
            {
                onSearchRequested();
                isOK = true;
                break;
            }
            case R.id.opt_delete_all:
            {
                String message = getResources().getString(R.string.favorite_delete_all);
                
                MediaUtils.showConfirmDialog(this, message, deleteAllListener, null);
                
                isOK = true;
                break;
            }
            case R.id.opt_db_repair:
            {
                // Starts the repair task on the favorites database with the tab host's callback;
                // "start" is its only argument.
                new DatabaseRepairTask(this, tabHost.favoritesDb, tabHost.repairCallback).execute("start");
                isOK = true;
                break;
            }
            default:
            {
                isOK = super.onOptionsItemSelected(item);
                break;
            }
        }
        
        return isOK;
    }
    
    @Override
    public boolean onSearchRequested()
    {
        // MediaUtils.prepareSearch runs before the framework search UI is opened.
        MediaUtils.prepareSearch();
        return super.onSearchRequested();
    }
    
    
    @Override
    public void onStart()
    {
        // Only forwards to the superclass.
        super.onStart();
    }
    
}
