/*
 * Turns a click on a tab view into a TabHost switch, using the view's tag string.
 */
package com.gardenor.musicplayer;

import android.view.View;

class TabClickListener implements View.OnClickListener {
	final ScrollTab scrollTab;

	TabClickListener(ScrollTab scrollTab) {
		this.scrollTab = scrollTab;
	}

	@Override
	public void onClick(View v) {
		String tag = (String) v.getTag();
		scrollTab.setCurrentTabByTag(tag);
	}
}
