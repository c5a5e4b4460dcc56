/*
 * Binds favorite-track cursor rows into list rows. newView attaches a TrackItemHolder to each
 * inflated view, and bindView fills the title, a "position / duration" line and a playing icon. A
 * row whose file path no longer exists shows a missing-file message and is marked not selected.
 * getCount also toggles controls on the hosting CWMusicPlayerFavoriteBrowser, so the context
 * passed in must be that activity.
 */
package com.gardenor.musicplayer;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;

import java.io.File;
import java.util.Formatter;
import java.util.Locale;

class FavoriteCursorAdapter extends SimpleCursorAdapter {
	/**
	 * The builder and formatter are static and shared by every instance; formatTime empties the
	 * builder on each call before formatting.
	 */
	private static StringBuilder mFormatBuilder = new StringBuilder();
	private static Formatter mFormatter = new Formatter(mFormatBuilder,
			Locale.getDefault());
	private Context mContext;
	private long playingId = -1;

	public FavoriteCursorAdapter(Context context, int layout, Cursor c,
			String[] from, int[] to) {
		super(context, layout, c, from, to);
		mContext = context;
	}

	private String formatTime(int time) {
		int dispHour;
		int dispMinute;
		int dispSecond;

		// Splits seconds into hours, minutes and seconds; for example 3725 gives 1, 2 and 5, shown
		// as "01:02:05".
		dispHour = time / 3600;
		dispMinute = (time / 60) % 60;
		dispSecond = time % 60;
		mFormatBuilder.setLength(0);
		return mFormatter.format("%02d:%02d:%02d", dispHour, dispMinute,
				dispSecond).toString();
	}

	public void setPlayingId(long id) {
		playingId = id;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		TrackItemHolder holder = (TrackItemHolder) view.getTag();
		String title = cursor.getString(8);
		holder.titleView.setText(title);

		if (new File(cursor.getString(2)).exists()) {
			holder.selected = true;
			// Columns 6 and 7 hold milliseconds, so 95000 becomes 95 seconds, shown as "00:01:35".
			int position = cursor.getInt(6) / 1000;
			int duration = cursor.getInt(7) / 1000;
			holder.subtitleView.setText(formatTime(position) + " / "
					+ formatTime(duration));

			if (cursor.getLong(0) == playingId)
				holder.iconView.setVisibility(View.VISIBLE);
			else
				holder.iconView.setVisibility(View.GONE);
		} else {
			holder.selected = false;
			holder.subtitleView.setText(context.getResources().getString(
					R.string.favorite_missing_file));
			holder.iconView.setVisibility(View.GONE);
		}
	}

	@Override
	public int getCount() {
		CWMusicPlayerFavoriteBrowser browser = (CWMusicPlayerFavoriteBrowser) mContext;
		int count = super.getCount();
		// Controls are shown only while the cursor has no rows.
		if (count > 0)
			browser.setControlsVisible(false);
		else
			browser.setControlsVisible(true);

		return count;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View v = super.newView(context, cursor, parent);
		TrackItemHolder holder = new TrackItemHolder(this);
		holder.titleView = v.findViewById(android.R.id.text1);
		holder.subtitleView = v.findViewById(android.R.id.text2);
		holder.iconView = v.findViewById(R.id.icon);
		holder.selected = true;

		v.setTag(holder);
		return v;
	}
}
