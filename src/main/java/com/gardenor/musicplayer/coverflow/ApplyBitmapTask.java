/*
 * Uploads a cover bitmap into the item's art texture, scaled by the renderer to fill 256 by 256
 * over black, then points the item's slot at that texture id.
 */
package com.gardenor.musicplayer.coverflow;

import android.graphics.Bitmap;
import android.graphics.Color;

class ApplyBitmapTask implements Runnable {

	final Bitmap bitmap;
	final CoverItem coverItem;

	ApplyBitmapTask(final CoverItem coverItem, final Bitmap bitmap) {
		this.coverItem = coverItem;
		this.bitmap = bitmap;
	}

	@Override
	public void run() {
		final Bitmap scaled = coverItem.renderer.scaleToFill(bitmap, 256,
				256, Color.BLACK);
		
		coverItem.renderer.getTextureManager().loadTexture(coverItem.artTextureId, scaled);
		// The GL texture now holds the pixels, so the scaled bitmap is recycled straight away.
		scaled.recycle();
		
		// From now on the item shows its own art texture.
		coverItem.item.slot = coverItem.artTextureId;
	}
}
