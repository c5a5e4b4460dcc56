package com.gardenor.musicplayer;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * A click on a track row returns the category and the track to the player, the same result as
 * playing the whole category. The loading row (id -1) is not returned.
 */
class TagItemClickListener implements AdapterView.OnItemClickListener {
	final CWMusicPlayerTagBrowser browser;

	TagItemClickListener(CWMusicPlayerTagBrowser tagbrowser) {
		browser = tagbrowser;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (id >= 0) {
			Intent intent = new Intent();
			intent.putExtra("category_kind", browser.categoryKind);
			if (browser.currentCategoryId != -1) {
				intent.putExtra("category_name", String.valueOf(browser.currentCategoryId));
			}
			intent.putExtra("audio_id", id);
			browser.tabHost.setResult(Activity.RESULT_OK, intent);
			browser.tabHost.closeBrowser();
			browser.finish();
		}
	}
}
