/*
 * Alpha animation that reports it changes the transformation matrix but never the view's bounds.
 */
package com.gardenor.musicplayer.coverflow;

import android.view.animation.AlphaAnimation;

class FadeAlphaAnimation extends AlphaAnimation {
	
	public FadeAlphaAnimation(float fromAlpha, float toAlpha) {
		super(fromAlpha, toAlpha);
	}
	@Override
	public boolean willChangeBounds() {
		return false;
	}
	@Override
	public boolean willChangeTransformationMatrix() {
		return true;
	}
}
