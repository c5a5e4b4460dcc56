/*
 * Holds a GL texture id with its size and interaction fields; only the id is read back.
 */
package com.gardenor.musicplayer.coverflow;

public class TextureBinding {
  private int textureId;
  private int mWidth;
  private int mHeight;
  private float scrollOffset;
  private int hoverIndex;
  private int pressedIndex;
  private int[] bounds = new int[4];

  public int getTextureId() {
    return textureId;
  }

  /**
   * Resets both indexes and the scroll offset to -1. For 64×32, bounds becomes {0, 32, 64, -32}.
   */
  public void configure(int textureId, int width, int height) {
    this.textureId = textureId;
    mWidth = width;
    mHeight = height;
    pressedIndex = -1;
    hoverIndex = -1;
    scrollOffset = -1f;
    bounds[0] = 0;
    bounds[1] = height;
    bounds[2] = width;
    bounds[3] = -height;
  }
}
