package com.gardenor.musicplayer.coverflow;

/**
 * Shared texture ids, where -1 means not created yet or creation failed.
 */
public class TextureHandles {
	static int coverTextureId = -1;
	static int labelTextureId = -1;
	static int reflectionTextureId = -1;
	static int defaultCoverTextureId = -1;
	static int emptyTextureId = -1;
}
