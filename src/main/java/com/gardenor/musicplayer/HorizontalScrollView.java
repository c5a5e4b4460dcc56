package com.gardenor.musicplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The tab strip's scroll view in hscrolltab.
 */
public class HorizontalScrollView extends android.widget.HorizontalScrollView {

	public HorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Scrolls so that the child view of the strip is centred, as far as the strip allows.
	 */
	public void scrollToView(View view) {
		smoothScrollTo(view.getLeft() + view.getWidth() / 2 - getWidth() / 2, 0);
	}
}
