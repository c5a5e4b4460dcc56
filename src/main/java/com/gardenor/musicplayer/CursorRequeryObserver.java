package com.gardenor.musicplayer;

import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.Looper;
import android.util.AndroidRuntimeException;

/**
 * Requeries the wrapped cursor on each change signal. A requery from the wrong thread is ignored,
 * and the cursor keeps its old rows.
 */
class CursorRequeryObserver extends DataSetObserver {
	
	final FavoritesDatabase registry;
	private Cursor mCursor;
	
	CursorRequeryObserver(FavoritesDatabase registry, Cursor c) {
		this.registry = registry;
		mCursor = c;
	}
	
	@Override
	public void onChanged() {
			// A requery on a worker thread (a favorites scan) would reach the list bound to the
			// cursor and leave its window waiting for a layout that the throw cut off.
			if (Looper.myLooper() != Looper.getMainLooper()) {
				return;
			}
			try {
				mCursor.requery();
			} catch (AndroidRuntimeException ex) {
			}
	}
}
