/*
 * Per-row view holder for a TagCursorAdapter; its string form is the current text of its title
 * view.
 */
package com.gardenor.musicplayer;

import android.widget.TextView;

class ListItemHolder {
	final TagCursorAdapter owner;

	TextView titleView;
	
	ListItemHolder(TagCursorAdapter tagCursorAdapter) {
		owner = tagCursorAdapter;
	}
	
	@Override
	public String toString() {
		return titleView.getText().toString();
	}
}
