package com.gardenor.musicplayer;

import android.database.Cursor;
import android.database.DataSetObserver;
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
			try {
				mCursor.requery();
			} catch (AndroidRuntimeException ex) {
			}
	}
}
