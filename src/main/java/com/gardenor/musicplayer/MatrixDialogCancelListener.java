package com.gardenor.musicplayer;

import android.content.DialogInterface;

class MatrixDialogCancelListener implements android.content.DialogInterface.OnClickListener
{
	final CWMusicPlayerMatrixBrowser browser;

	MatrixDialogCancelListener(CWMusicPlayerMatrixBrowser matrixbrowser)
	{
		browser = matrixbrowser;
	}

	/**
	 * Only cancels the dialog; any OnCancelListener it has then runs.
	 */
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
