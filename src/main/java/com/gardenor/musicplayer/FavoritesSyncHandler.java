package com.gardenor.musicplayer;

import android.os.Handler;
import android.os.Message;

/**
 * Handler that asks the favorites database to sync on every message.
 */
class FavoritesSyncHandler extends Handler {
	final FavoritesDatabase database;

	FavoritesSyncHandler(FavoritesDatabase favoritesDatabase) {
		super();
		database = favoritesDatabase;
	}

	@Override
	public void handleMessage(Message message) {
		// Every message triggers a sync, whatever its content.
		database.syncWithMediaProvider();
	}
}
