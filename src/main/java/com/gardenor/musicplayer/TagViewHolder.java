package com.gardenor.musicplayer;

import android.widget.TextView;

/**
 * Row holder for EmptyTextAdapter. Its text form is the row title, used as a context-menu header.
 */
class TagViewHolder {
	TextView titleView;

	@Override
	public String toString() {
		return titleView.getText().toString();
	}
}
