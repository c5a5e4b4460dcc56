/*
 * Snapshots the renderer's container view into a bitmap and queues ApplyCapturedBitmapTask on the
 * renderer to upload it.
 */
package com.gardenor.musicplayer.coverflow;

import android.graphics.Bitmap;

class CaptureDrawingCacheTask implements Runnable {

	final CWCoverFlowRenderer renderer;

	CaptureDrawingCacheTask(CWCoverFlowRenderer renderer) {
		this.renderer = renderer;
	}

	public void run() {
		// The cache is built first so that getDrawingCache has content; false asks for the cache
		// without auto-scaling.
		this.renderer.container.buildDrawingCache();
		Bitmap bitmap = this.renderer.container.getDrawingCache(false);
		// Upload the captured bitmap on the GL thread
		this.renderer.queueEvent(new ApplyCapturedBitmapTask(this, bitmap));
	}
}
