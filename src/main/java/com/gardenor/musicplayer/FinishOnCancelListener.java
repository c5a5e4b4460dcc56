/*
 * Finishes the tab host activity when the dialog this listener is registered on is cancelled.
 */
package com.gardenor.musicplayer;

import android.content.DialogInterface;

class FinishOnCancelListener implements DialogInterface.OnCancelListener
{
	final CWMusicPlayerBrowserTabHost host;

	FinishOnCancelListener(CWMusicPlayerBrowserTabHost tabhost)
	{
		host = tabhost;
	}

	public void onCancel(DialogInterface dialog) {
		host.finish();
	}
}
