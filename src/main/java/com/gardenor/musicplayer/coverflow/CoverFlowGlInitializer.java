/*
 * Keeps the GL context as GL11 with the texture manager, and calls initialize from the
 * constructor.
 */
package com.gardenor.musicplayer.coverflow;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class CoverFlowGlInitializer {

	private GL11 mGL;
	private TextureManager textureManager;

	public CoverFlowGlInitializer(GL10 gl, TextureManager textureManager) {
		// The cast throws ClassCastException if the given GL object is not a GL11.
		mGL = (GL11) gl;
		this.textureManager = textureManager;
		initialize();
	}

	public void initialize() {

	}
}
