/*
 * Uploads a captured view snapshot as the renderer's shared snapshot texture, then starts the
 * flip-in state with continuous rendering.
 */
package com.gardenor.musicplayer.coverflow;

import android.graphics.Bitmap;

class ApplyCapturedBitmapTask implements Runnable {

	final CaptureDrawingCacheTask owner;
	final Bitmap bitmap;

	ApplyCapturedBitmapTask(CaptureDrawingCacheTask owner, Bitmap bitmap) {
		this.owner = owner;
		this.bitmap = bitmap;
	}

	public void run() {
		// Reuse the existing texture if one was already allocated
		if (TextureHandles.snapshotTextureId != -1)
			this.owner.renderer.getTextureManager()
					.loadTexture(TextureHandles.snapshotTextureId, this.bitmap);
		else {
			// A snapshotTextureId of -1 means no texture exists yet, so the first capture
			// allocates one; later captures reload the same id.
			TextureHandles.snapshotTextureId = this.owner.renderer
					.getTextureManager().createTexture(this.bitmap);
		}
		// The state is set before rendering resumes so that the next frames draw the flip-in.
		this.owner.renderer.state = CWCoverFlowRenderer.STATE.FLIP_IN;
		this.owner.renderer.enableContinuousRender();
	}
}
