package com.gardenor.musicplayer;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

/**
 * The home-screen widget: the playing track's title, album and artist, and its album art. The
 * service fills it in; a widget added or updated by the system asks the running service for that
 * through its command broadcast.
 */
public class CWMusicPlayerAppWidgetProvider extends AppWidgetProvider {
	private static CWMusicPlayerAppWidgetProvider sInstance;

	static synchronized CWMusicPlayerAppWidgetProvider getInstance() {
		if (sInstance == null) {
			sInstance = new CWMusicPlayerAppWidgetProvider();
		}
		return sInstance;
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		Intent update = new Intent("com.android.music.musicservicecommand");
		update.putExtra("command", "appwidgetupdate");
		update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
		update.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
		context.sendBroadcast(update);
	}

	/**
	 * Called for every action the service sends. A new track, a play state or the screen coming
	 * on (meta_changed is held back while it is off) redraws the widgets that exist.
	 */
	void notifyChange(CWMusicPlayerPlaybackService service, String action) {
		if (action.equals("com.gardenor.musicplayer.meta_changed") || action.equals("com.gardenor.musicplayer.screen_on")
				|| action.startsWith("com.gardenor.musicplayer.playstate_")) {
			int[] appWidgetIds = AppWidgetManager.getInstance(service).getAppWidgetIds(new ComponentName(service, CWMusicPlayerAppWidgetProvider.class));
			if (appWidgetIds != null && appWidgetIds.length > 0) {
				updateAppWidgets(service, appWidgetIds);
			}
		}
	}

	/**
	 * Null ids update every widget of this provider.
	 */
	void updateAppWidgets(CWMusicPlayerPlaybackService service, int[] appWidgetIds) {
		RemoteViews views = new RemoteViews(service.getPackageName(), R.layout.widget_big_album);
		Bitmap art = MediaUtils.getArtwork(service, service.getAlbumId(), true, false);
		if (art != null) {
			views.setImageViewBitmap(R.id.widget_artwork, art);
		} else {
			views.setImageViewResource(R.id.widget_artwork, R.drawable.widget_album_artwork_bg);
		}
		views.setTextViewText(R.id.widget_title, service.getTitle());
		views.setTextViewText(R.id.widget_summary, service.getString(R.string.widget_summary_format, new Object[]{service.getArtist(), service.getAlbum()}));
		AppWidgetManager manager = AppWidgetManager.getInstance(service);
		if (appWidgetIds != null) {
			manager.updateAppWidget(appWidgetIds, views);
		} else {
			manager.updateAppWidget(new ComponentName(service, CWMusicPlayerAppWidgetProvider.class), views);
		}
	}
}
