/*
 * Decodes the bundled default cover image, makes a texture of it and stores its handle in
 * TextureHandles.defaultCoverTextureId, which is -1 if createTexture fails.
 */
package com.gardenor.musicplayer.coverflow;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.gardenor.musicplayer.R;

class LoadDefaultBitmapTask implements Runnable {


final CWCoverFlowRenderer renderer;
	
	LoadDefaultBitmapTask(final CWCoverFlowRenderer renderer) {
		this.renderer = renderer;
	}
	
	@Override
	public void run() {
		final Bitmap defaultCover = BitmapFactory.decodeResource(renderer.activity.getResources(), R.drawable.gardenor);
		TextureHandles.defaultCoverTextureId = renderer.getTextureManager().createTexture(defaultCover);
		// The texture now holds the pixels, so the decoded bitmap is recycled.
		defaultCover.recycle();
	}

}
