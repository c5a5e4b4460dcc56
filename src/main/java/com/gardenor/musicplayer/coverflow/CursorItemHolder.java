/*
 * Holds a list row's number, icon and title views so binding needs no lookups; toString gives the
 * title text.
 */
package com.gardenor.musicplayer.coverflow;

import android.widget.ImageView;
import android.widget.TextView;

class CursorItemHolder {
	   TextView  numberText;
	   ImageView highlightIcon;
	   TextView  titleText;
	   
	   final CoverFlowCursorAdapter adapter;
	   
	   CursorItemHolder(final CoverFlowCursorAdapter adapter) {
	      this.adapter = adapter;
	   }
	   
	   @Override
	   public String toString() {
	      return titleText.getText().toString();
	   }
	}
