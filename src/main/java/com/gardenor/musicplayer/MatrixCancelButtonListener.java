/*
 * Dialog button listener for the matrix browser that cancels the dialog on click, so any cancel
 * listener registered on that dialog then runs.
 */
package com.gardenor.musicplayer;

import android.content.DialogInterface;

class MatrixCancelButtonListener implements android.content.DialogInterface.OnClickListener
{
	final CWMusicPlayerMatrixBrowser browser;

	MatrixCancelButtonListener(CWMusicPlayerMatrixBrowser matrixbrowser)
	{
		browser = matrixbrowser;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
