package com.gardenor.musicplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The tab strip's scroll view in vscrolltab.
 */
public class VerticalScrollView extends android.widget.ScrollView {

	public VerticalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Scrolls so that the child view of the strip is centred, as far as the strip allows.
	 */
	public void scrollToView(View view) {
		smoothScrollTo(0, view.getTop() + view.getHeight() / 2 - getHeight() / 2);
	}
}
