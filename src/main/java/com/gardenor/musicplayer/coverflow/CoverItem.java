/*
 * Represents one album cover in the flow. It wraps a CoverFlowItem holding the album id, title,
 * artist, texture slot and a pending flag, and draws it through the renderer with
 * InterpolatedTransform's current matrix. requestCover fetches the artwork and queues
 * ApplyBitmapTask to the GL thread, or falls back to the shared default texture.
 * restoreDefaultTexture and destroy undo the cover state.
 */
package com.gardenor.musicplayer.coverflow;

import android.graphics.Bitmap;
import android.opengl.Matrix;

import com.gardenor.musicplayer.MediaUtils;

import javax.microedition.khronos.opengles.GL10;

public class CoverItem extends InterpolatedTransform {
  private boolean highlighted;
  final CWCoverFlowRenderer renderer;
  CoverFlowItem item;
  /**
   * Pool texture assigned by reloadItems; the draw and release paths here read item.slot instead.
   */
  int artTextureId;

  public CoverItem(CWCoverFlowRenderer renderer, long albumId, String title, String artist) {
    this.renderer = renderer;
    item = new CoverFlowItem(renderer, albumId, title, artist);
    artTextureId = -1;
  }

  /**
   * The view, projection and radian matrices are all identity, so the multiplication chain yields
   * getCurrentMatrix(). label selects the label mesh instead of the cover mesh; both are drawn
   * with blending on and the item's current slot texture.
   */
  final void drawBlended(boolean label) {
    renderer.glFrontFace(GL10.GL_CCW);
    renderer.glEnable(GL10.GL_BLEND);
    renderer.glEnable(GL10.GL_DEPTH_TEST);
    float[] mTmpMatrix = new float[16];
    float[] mViewMatrix = new float[16];
    float[] mProjectionMatrix = new float[16];
    float[] mRadianMatrix = new float[16];
    Matrix.setIdentityM(mTmpMatrix, 0);
    Matrix.setIdentityM(mViewMatrix, 0);
    Matrix.setIdentityM(mProjectionMatrix, 0);
    Matrix.setIdentityM(mRadianMatrix, 0);
    Matrix.multiplyMM(mTmpMatrix, 0, getCurrentMatrix(), 0, mTmpMatrix, 0);
    Matrix.multiplyMM(mTmpMatrix, 0, mViewMatrix, 0, mTmpMatrix, 0);
    Matrix.multiplyMM(mTmpMatrix, 0, mProjectionMatrix, 0, mTmpMatrix, 0);
    Matrix.multiplyMM(mTmpMatrix, 0, mRadianMatrix, 0, mTmpMatrix, 0);
    if (label)
      renderer.drawMesh(TextureHandles.labelMeshId, item.slot, mTmpMatrix);
    else {
      renderer.drawMesh(TextureHandles.coverMeshId, item.slot, mTmpMatrix);
    }
  }

  /**
   * Draws the back-face mesh with blending off, always with the shared snapshot texture.
   */
  final void drawOpaque() {
    renderer.glFrontFace(GL10.GL_CCW);
    renderer.glDisable(GL10.GL_BLEND);
    renderer.glEnable(GL10.GL_DEPTH_TEST);
    float[] mTmpMatrix = new float[16];
    float[] mViewMatrix = new float[16];
    float[] mProjectionMatrix = new float[16];
    float[] mRadianMatrix = new float[16];
    Matrix.setIdentityM(mTmpMatrix, 0);
    Matrix.setIdentityM(mViewMatrix, 0);
    Matrix.setIdentityM(mProjectionMatrix, 0);
    Matrix.setIdentityM(mRadianMatrix, 0);
    Matrix.multiplyMM(mTmpMatrix, 0, getCurrentMatrix(), 0, mTmpMatrix, 0);
    Matrix.multiplyMM(mTmpMatrix, 0, mViewMatrix, 0, mTmpMatrix, 0);
    Matrix.multiplyMM(mTmpMatrix, 0, mProjectionMatrix, 0, mTmpMatrix, 0);
    Matrix.multiplyMM(mTmpMatrix, 0, mRadianMatrix, 0, mTmpMatrix, 0);
    renderer.drawMesh(TextureHandles.backMeshId, TextureHandles.snapshotTextureId, mTmpMatrix);
  }

  public void onUpdate() {
  }

  public void setHighlighted(boolean enabled) {
    highlighted = enabled;
  }

  public void setArtTextureId(int textureId) {
    artTextureId = textureId;
  }

  public String getTitle() {
    return item.title;
  }

  public String getArtist() {
    return item.artist;
  }

  public long getAlbumId() {
    return item.albumId;
  }

  public boolean isHighlighted() {
    return highlighted;
  }

  /**
   * Has effect only while a request is pending; it falls back to the shared default cover and
   * clears the flag.
   */
  public void restoreDefaultTexture() {
    if (item.pending) {
      item.slot = TextureHandles.defaultCoverTextureId;
      item.pending = false;
    }
  }

  /**
   * Fetches the artwork synchronously on the calling thread. pending is set first and left true on
   * success, so updateItemCover starts no second request for this item. On failure, the slot
   * becomes the default cover and false is returned.
   */
  public boolean requestCover() {
    item.pending = true;
    Bitmap b = MediaUtils.getArtwork(renderer.activity, item.albumId, false, renderer.highQuality);
    boolean result = false;
    if (b != null) {
      renderer.queueEvent(new ApplyBitmapTask(this, b));
      result = true;
    } else {
      item.slot = TextureHandles.defaultCoverTextureId;
      result = false;
    }
    return result;
  }

  /**
   * The default cover is shared by many items, so it is never released here; only the item's own
   * slot texture is.
   */
  public void destroy() {
    if (item.slot != TextureHandles.defaultCoverTextureId) {
      renderer.getTextureManager().releaseTexture(item.slot);
    }
    item.title = null;
    item.artist = null;
    item.pending = false;
  }
}
