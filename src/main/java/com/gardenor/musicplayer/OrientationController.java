package com.gardenor.musicplayer;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.Surface;
import android.view.WindowManager;

/**
 * Locks the browser's orientation when a state starts and returns it to the system when it stops.
 */
class OrientationController implements StateChangeListener {
	final CWMusicPlayerBrowserTabHost host;

	OrientationController(CWMusicPlayerBrowserTabHost activity) {
		this.host = activity;
	}

	/**
	 * 메인 브라우저 화면(TabHost)에서 화면을 회전함.
	 */
	@Override
	public void onStart() {
		WindowManager windowManager = (WindowManager) host.getApplicationContext().
				getSystemService(Context.WINDOW_SERVICE);
		int rotation = windowManager.getDefaultDisplay().getOrientation();
		// Only ROTATION_90 locks landscape; every other rotation, including 270, locks portrait.
		if (rotation == Surface.ROTATION_90) {
			host.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			host.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	/**
	 * Gives the orientation back to the system and shows the repaired lists.
	 */
	@Override
	public void onStop() {
		host.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		host.refreshViews();
	}
}
