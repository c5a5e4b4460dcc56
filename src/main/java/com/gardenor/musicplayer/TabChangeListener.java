/*
 * Host-side tab change handler for ScrollTab: finds the tab view carrying the new tag, selects it
 * and scrolls to it, then notifies the outside listener if one is set.
 */
package com.gardenor.musicplayer;

import android.view.View;
import android.widget.TabHost;

class TabChangeListener implements TabHost.OnTabChangeListener {
	final ScrollTab scrollTab;

	TabChangeListener(ScrollTab scrollTab) {
		this.scrollTab = scrollTab;
	}

	@Override
	public void onTabChanged(String tag) {
		View view = scrollTab.tabContainer.findViewWithTag(tag);
		scrollTab.selectTab(view);
		if (scrollTab.tabChangeListener != null)
			scrollTab.tabChangeListener.onTabChanged(tag);
	}
}
