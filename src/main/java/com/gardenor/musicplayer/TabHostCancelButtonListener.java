/*
 * Cancels the dialog when the tab host's dialog button is pressed; cancelling instead of
 * dismissing lets the dialog's cancel listener run.
 */
package com.gardenor.musicplayer;

import android.content.DialogInterface;

class TabHostCancelButtonListener implements android.content.DialogInterface.OnClickListener
{
	final CWMusicPlayerBrowserTabHost host;

	TabHostCancelButtonListener(CWMusicPlayerBrowserTabHost tabhost)
	{
		host = tabhost;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
