package com.gardenor.musicplayer;

import android.database.Cursor;
import android.database.CursorWrapper;

/**
 * Cursor wrapper that requeries itself when the registry's observer slot at tableIndex signals a
 * change.
 */
class ObservedCursor extends CursorWrapper {
	final FavoritesDatabase registry;
	private int observerIndex;
	private CursorRequeryObserver observer;
	
	public ObservedCursor(FavoritesDatabase registry, Cursor c, int tableIndex) {
		super(c);
		this.registry = registry;
		observerIndex = tableIndex;
		observer = new CursorRequeryObserver(registry, c);
		// tableIndex must be a valid index into the static observers array, or construction throws.
		FavoritesDatabase.observers[observerIndex].registerObserver(observer);
	}
	
	@Override
	public void close() {
		// Clearing the observer makes repeated close calls unregister only once.
		if (null != observer) {
			FavoritesDatabase.observers[observerIndex].unregisterObserver(observer);
			observer = null;
		}
		super.close();
	}
	
	@Override
	public boolean requery() {
		int currentPosition;
		boolean result;
		
		// The row index is saved and restored around the requery. If fewer rows remain,
		// moveToPosition fails and the cursor ends up past the last row.
		currentPosition = super.getPosition();
        result = super.requery();
        super.moveToPosition(currentPosition);
        
        return result;
	}
}
