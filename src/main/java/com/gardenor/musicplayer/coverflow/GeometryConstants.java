package com.gardenor.musicplayer.coverflow;

/**
 * Meshes of a cover card and the touch bands of the flow. A card is a square of half-size 1, so
 * at the flip target (z -3.18, 35 degree field of view) it fills the viewport height. The bands
 * are in pixels of the 800x480 landscape screen the browser is laid out for.
 */
final class GeometryConstants {
	/** Bottom-left, bottom-right, top-right, top-left: counter-clockwise seen from the front. */
	static final float[] coverVertices = {
		-1.0f, -1.0f, 0.0f,
		 1.0f, -1.0f, 0.0f,
		 1.0f,  1.0f, 0.0f,
		-1.0f,  1.0f, 0.0f,
	};

	/**
	 * The back face: the same square wound the other way, so it faces the viewer only once the
	 * card has turned 180 degrees.
	 */
	static final float[] backVertices = {
		 1.0f, -1.0f, 0.0f,
		-1.0f, -1.0f, 0.0f,
		-1.0f,  1.0f, 0.0f,
		 1.0f,  1.0f, 0.0f,
	};

	/** t 0 is the bitmap's top row, so the image stands upright. */
	static final float[] coverTexCoords = {
		0.0f, 1.0f,
		1.0f, 1.0f,
		1.0f, 0.0f,
		0.0f, 0.0f,
	};

	/** After the turn, s 0 lies at the screen's left, so the snapshot is not mirrored. */
	static final float[] backTexCoords = {
		0.0f, 1.0f,
		1.0f, 1.0f,
		1.0f, 0.0f,
		0.0f, 0.0f,
	};

	/** Two triangles over the four vertices. */
	static final byte[] meshIndices = { 0, 1, 2, 0, 2, 3 };

	/** RGBA per vertex, opaque white, so MODULATE keeps the texels as they are. */
	static final float[] coverColors = {
		1.0f, 1.0f, 1.0f, 1.0f,
		1.0f, 1.0f, 1.0f, 1.0f,
		1.0f, 1.0f, 1.0f, 1.0f,
		1.0f, 1.0f, 1.0f, 1.0f,
	};

	static final float[] labelColors = {
		1.0f, 1.0f, 1.0f, 1.0f,
		1.0f, 1.0f, 1.0f, 1.0f,
		1.0f, 1.0f, 1.0f, 1.0f,
		1.0f, 1.0f, 1.0f, 1.0f,
	};

	static final float[] backColors = {
		1.0f, 1.0f, 1.0f, 1.0f,
		1.0f, 1.0f, 1.0f, 1.0f,
		1.0f, 1.0f, 1.0f, 1.0f,
		1.0f, 1.0f, 1.0f, 1.0f,
	};

	/** Edges of the five grid columns, from two left of the current one to two right of it. */
	static final int[] gridBoundsX = { 4, 172, 326, 474, 628, 796 };

	/** Edges of the upper row (odd items) and the lower row (even items). */
	static final int[] gridBoundsY = { 15, 205, 375 };

	/** Edges of the left, centre and right covers of the single row shown for up to 3 albums. */
	static final int[] singleRowBoundsX = { 39, 286, 514, 761 };

	static final int[] singleRowBoundsY = { 117, 363 };
}
