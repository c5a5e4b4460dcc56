/*
 * Async content query handler that hands each finished cursor to every registered CursorTask in
 * order, setting its result and then running it. setCallback replaces all tasks with one.
 * notifyCallbacksEmpty runs the tasks with token 0 and a null cookie and cursor.
 */
package com.gardenor.musicplayer;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

public class QueryCallbackHandler extends AsyncQueryHandler
{
	private ArrayList callbacks;
	
	QueryCallbackHandler(ContentResolver resolver)
	{
		super(resolver);
		callbacks = new ArrayList();
	}
	
	public void setCallback( CursorTask task)
	{
		clearCallbacks();
		addCallback(task);
	}
	
	public void clearCallbacks() {
		synchronized( callbacks ) {
			callbacks.clear();
		}
	}

	public void notifyCallbacksEmpty() {
		onQueryComplete( 0, null, null );
	}
	
	public void addCallback(CursorTask task)
	{
		synchronized( callbacks ) {
			callbacks.add( task );
		}
	}
	
	@Override
	protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
	
		// The lock is held while tasks run; size is re-read on each pass, so a task added from
		// inside a running task on this thread also runs.
		synchronized( callbacks ) {
			if (callbacks.size() > 0) {
				for (int index=0; index < callbacks.size(); ++index) {
					CursorTask task = (CursorTask) callbacks.get(index);
					task.setResult(token, cookie, cursor);
					task.run();
				}
			}
		}
	}

	@Override
	public void startQuery(int token, Object cookie, Uri uri, String[] projection, String selection, String[] selectionArgs, String orderBy) {
		super.startQuery(token, cookie, uri, projection, selection, selectionArgs, orderBy);
	}	
}
