package com.gardenor.musicplayer.coverflow;

/**
 * Shared mesh and texture ids, where -1 means not created yet or creation failed.
 */
public class TextureHandles {
	static int coverMeshId = -1;
	static int labelMeshId = -1;
	static int backMeshId = -1;
	static int defaultCoverTextureId = -1;
	static int snapshotTextureId = -1;
}
