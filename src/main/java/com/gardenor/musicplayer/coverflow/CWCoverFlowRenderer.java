/*
 * Drives an album cover-flow browser as a state machine over STATE. Touch callbacks (onTouchDown,
 * onTouchMove, onTouchUp, onTap) switch states; drawScene advances animations each frame;
 * drawOverlay draws either every cover or the flipped frame, depending on the state. reloadItems
 * builds one CoverItem per album row and spreads them over a pool of 22 textures. Until it
 * finishes, `loaded` is false, and setPosition and setTrackText park their arguments in pending
 * fields that applyPendingPosition and applyPendingText later replay. Mesh and default-texture ids
 * live in static TextureHandles fields: releaseSharedObjects resets them, and createMeshes or
 * drawOverlay rebuilds them when missing. Label changes are posted to the views so they run on the
 * UI thread.
 */
package com.gardenor.musicplayer.coverflow;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.opengl.GLSurfaceView;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gardenor.musicplayer.MediaUtils;
import com.gardenor.musicplayer.R;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.Locale;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class CWCoverFlowRenderer extends CoverFlowRenderer {
  /**
   * drawOverlay draws the cover grid in the FLOW states, the flipped frame in the FLIP and LIST
   * states, and nothing in ZOOM_IN or RELEASE.
   */
  public static enum STATE {
    ZOOM_IN, FLOW_ON, FLOW_OFF, FLOW_TOUCH, FLIP_IN, FLIP_OUT, FLIP_TOUCH, LIST_ON, LIST_OFF, LIST_TOUCH, RELEASE, MAX_COUNT;
  }

  private static StringBuilder formatBuffer = new StringBuilder();
  private static Formatter formatter = new Formatter(formatBuffer, Locale.getDefault());
  int mHeight;
  int mWidth;
  /**
   * Starts at FLOW_OFF; the touch callbacks and drawScene both read and rewrite it.
   */
  STATE state = STATE.FLOW_OFF;
  TextView titleView = null;
  TextView artistView = null;
  TextView indexView = null;
  /**
   * One CoverItem per album row, in cursor order, so an item's index equals its cursor position.
   */
  ArrayList items = new ArrayList();
  /**
   * Pool of 22 texture ids created in reloadItems; items share them by index modulo 22.
   */
  private ArrayList textureIds = new ArrayList();
  CoverFlowAnimator flow = null;
  LinearLayout container = null;
  private TextView listTitleView = null;
  private TextView listArtistView = null;
  private ListView listView = null;
  private Runnable cursorListener = new RequestRenderTask(this);
  boolean highQuality = false;
  /**
   * Album to scroll to once reloadItems finishes; -1 means none.
   */
  private long pendingAlbumId = -1L;
  /**
   * Last setPosition arguments received while not loaded; -1 means nothing is pending.
   */
  int pendingPosition = -1;
  int pendingSize = -1;
  /**
   * Last title and artist received while not loaded; applyPendingText replays them only when both
   * are non-null.
   */
  String pendingTitle = null;
  String pendingArtist = null;
  private Runnable showPreviewTask = new ShowPreviewViewTask(this);
  private Runnable hidePreviewTask = new HidePreviewViewTask(this);
  long highlightedAlbumId = -1L;
  private final long animationDuration = 500L;
  Animation fadeIn = null;
  Animation fadeOut = null;
  private boolean glReady = false;
  /**
   * True only from the end of reloadItems until the next clearItems; it gates setPosition,
   * setTrackText, indexOfAlbum and updateItemCover.
   */
  boolean loaded = false;
  private CoverFlowCursorAdapter listAdapter;
  private Cursor mCursor;
  private long currentAlbumId;

  public CWCoverFlowRenderer(Context context, GLSurfaceView surfaceView) {
    // 35 is passed to the base class, which stores it as the field of view.
    super(context, surfaceView, 35f);

    context.getResources();
    flow = new CoverFlowAnimator(this);

    if (titleView == null) {
      titleView = (TextView) activity.findViewById(R.id.titleView);
    }
    if (artistView == null) {
      artistView = (TextView) activity.findViewById(R.id.artistView);
    }
    if (indexView == null) {
      indexView = (TextView) activity.findViewById(R.id.indexView);
    }

    // Selecting the labels lets them marquee-scroll long text when their layout enables it.
    titleView.setSelected(true);
    artistView.setSelected(true);

    // Clears any static mesh and texture handles, so createMeshes loads fresh ones for this
    // instance.
    releaseSharedObjects();
  }

  /**
   * Scales source uniformly so the whole image fits inside width×height, centers it, and fills the
   * uncovered bands with backgroundColor. The result is RGB_565 and has no alpha. Example: a
   * 400×200 source into 100×100 has aspect 2 > 1, so scale is 0.25; the image becomes 100×50 and
   * is shifted down by (100−50)/2 = 25.
   */
  Bitmap scaleToFill(Bitmap source, int width, int height, int backgroundColor) {
    float scale;
    float sourceAspect = (float) source.getWidth() / source.getHeight();
    float targetAspect = (float) width / height;
    Matrix matrix = new Matrix();

    if (sourceAspect > targetAspect) {
      scale = (float) width / source.getWidth();
      // The cast happens before the halving, so the offset is rounded down to whole pixels.
      int yOffset = (int) (height - scale * source.getHeight()) / 2;
      matrix.setScale(scale, scale);
      matrix.postTranslate(0, yOffset);
    } else {
      scale = (float) height / source.getHeight();
      int xOffset = (int) (width - scale * source.getWidth()) / 2;
      matrix.setScale(scale, scale);
      matrix.postTranslate(xOffset, 0);
    }

    Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
    result.eraseColor(backgroundColor);
    Canvas canvas = new Canvas(result);
    canvas.drawBitmap(source, matrix, null);

    return result;
  }

  /**
   * Builds each 500 ms fade only once. setFillAfter keeps the final alpha after the animation
   * ends, so faded-out labels stay hidden.
   */
  final void initAnimations() {
    if (fadeIn == null) {
      fadeIn = new FadeAlphaAnimation(0.0F, 1.0F);
      fadeIn.setFillAfter(true);
      fadeIn.setDuration(animationDuration);
    }

    if (fadeOut == null) {
      fadeOut = new FadeAlphaAnimation(1.0F, 0.0F);
      fadeOut.setFillAfter(true);
      fadeOut.setDuration(animationDuration);
    }
  }

  /**
   * Each call replaces the list adapter with a new one over the tracks of albumId, showing the
   * TITLE column. bindViews must have run first, because listView is used directly.
   */
  private void loadTrackList(long albumId) {
    this.currentAlbumId = albumId;
    Cursor cursor = MediaUtils.queryAlbumTracks(this.activity, albumId);
    listAdapter = new CoverFlowCursorAdapter(this, activity, R.layout.coverflow_track_list_item, cursor, new String[] { MediaStore.Audio.Media.TITLE }, new int[] {});
    listView.setAdapter(listAdapter);
  }

  /**
   * Only FLOW_ON and LIST_ON move to a touch state on press; the idle FLOW_OFF and LIST_OFF states
   * wait for onTouchMove instead.
   */
  @Override
  public void onTouchDown(MotionEvent event) {
    switch (state) {
      case FLOW_ON:
        state = STATE.FLOW_TOUCH;
        break;
      case LIST_ON:
        state = STATE.LIST_TOUCH;
        break;
      case FLIP_TOUCH:
        break;
      default:
        break;
    }
  }

  /**
   * The arguments are cast, so they must be a LinearLayout, TextViews and a ListView. The
   * container's drawing cache is enabled so its rendered bitmap can be captured later.
   */
  public void bindViews(ViewGroup container, View listTitleView, View listArtistView, ViewGroup listView) {
    this.container = (LinearLayout) container;
    this.container.setDrawingCacheEnabled(true);
    this.listTitleView = ((TextView) listTitleView);
    this.listArtistView = ((TextView) listArtistView);
    this.listTitleView.setSelected(true);
    this.listArtistView.setSelected(true);
    this.listView = ((ListView) listView);
  }

  /**
   * Does nothing if either label view is missing. Before loading, only the latest title and artist
   * pair is kept; after loading, both are posted to their views.
   */
  public void setTrackText(String title, String artist) {
    if (titleView == null || artistView == null) {
      return;
    }
    if (!loaded) {
      pendingTitle = title;
      pendingArtist = artist;
    } else {
      UpdateStatusTextTask titleTask = new UpdateStatusTextTask(this, title);
      SetLabelTextTask artistTask = new SetLabelTextTask(this, artist);

      titleView.post(titleTask);
      artistView.post(artistTask);
    }
  }

  /**
   * Per-frame step on the GL thread. Each grid column holds two covers, so the indicator position
   * is column*2+1; for example, column 3 shows position 7.
   */
  @Override
  public void drawScene(GL10 gl) {
    switch (state) {
      case ZOOM_IN:
        break;
      case FLOW_ON: {
        setPosition(flow.getCurrentColumn() * 2 + 1, items.size());
        // animateScroll returns false when the scroll has settled. The flow then goes idle and
        // reports the final position once.
        if (!flow.animateScroll()) {
          state = STATE.FLOW_OFF;
          int position = flow.getCurrentColumn() * 2 + 1;
          MediaUtils.setCoverFlowCallback(false, cursorListener);
          MediaUtils.showCoverFlowPosition(activity, position, false);
        }
        break;
      }
      case FLOW_OFF: {
        setPosition(flow.getCurrentColumn() * 2 + 1, items.size());
        // Stops continuous rendering, so frames are drawn only on request until a touch re-enables
        // it.
        disableContinuousRender();
        break;
      }
      case FLOW_TOUCH: {
        setPosition(flow.getCurrentColumn() * 2 + 1, items.size());
        // A drag cancels any pending cover-flow update and marks the flow inactive while the
        // finger is down.
        MediaUtils.cancelCoverFlowUpdate();
        MediaUtils.setCoverFlowActive(false);
        break;
      }
      case FLIP_IN:
        // When the fade-in finishes, the preview is shown on the UI thread, the state becomes
        // LIST_OFF and the labels fade out.
        if (!flow.animateFade()) {
          container.post(showPreviewTask);
          state = STATE.LIST_OFF;
          fadeOutLabels();
        }
        break;
      case FLIP_OUT:
        if (!flow.animateFadeOut()) {
          state = STATE.FLOW_OFF;
          fadeInLabels();
        }
        // Posted on every FLIP_OUT frame, not only on the last one.
        container.post(hidePreviewTask);
        break;
      case LIST_ON:
        // LIST_ON lasts a single frame and then settles into LIST_OFF.
        state = STATE.LIST_OFF;
        break;
      case LIST_OFF:
        disableContinuousRender();
        break;
      case LIST_TOUCH:
        break;
      case RELEASE:
        break;
      case FLIP_TOUCH:
        break;
      default:
        break;
    }
  }

  @Override
  public void onSurfaceSized(GL10 gl, int width, int height) {
    mWidth = width;
    mHeight = height;
  }

  /**
   * Runs when the GL surface is created: prepares the fades, then loads or reuses the shared
   * meshes.
   */
  @Override
  public void onSurfaceInit(GL10 gl, EGLConfig config) {
    glReady = true;
    initAnimations();
    createMeshes();
  }

  /**
   * Releases the shared GL objects only when a texture manager exists, but always resets the
   * handles to -1. createMeshes and drawOverlay treat -1 as "load again".
   */
  public void releaseSharedObjects() {
    if (getTextureManager() != null) {
      getTextureManager().releaseMesh(TextureHandles.coverMeshId);
      getTextureManager().releaseMesh(TextureHandles.labelMeshId);
      getTextureManager().releaseMesh(TextureHandles.backMeshId);
      getTextureManager().releaseTexture(TextureHandles.defaultCoverTextureId);
      getTextureManager().releaseTexture(TextureHandles.snapshotTextureId);
    }
    TextureHandles.coverMeshId = -1;
    TextureHandles.labelMeshId = -1;
    TextureHandles.backMeshId = -1;
    TextureHandles.defaultCoverTextureId = -1;
    TextureHandles.snapshotTextureId = -1;
  }

  /**
   * Order matters. Items are cleared (loaded becomes false), the texture pool is rebuilt, items
   * are read from the album cursor, and loaded is set true before the pending values are replayed.
   * The replay calls act only when loaded is true.
   */
  public void reloadItems() {
    int i;
    loaded = false;
    clearItems();

    mCursor = MediaUtils.queryAlbums(activity);
    if (!textureIds.isEmpty()) {
      for (i = 0; i < textureIds.size(); ++i) {
        int id = (Integer) textureIds.get(i);
        getTextureManager().releaseTexture(id);
      }
      textureIds.clear();
    }

    // Creates 22 empty textures, one per pool slot, whatever the album count.
    for (i = 0; i < 22; ++i) {
      textureIds.add(getTextureManager().createTexture(null));
    }

    try {
      if (mCursor != null) {
        mCursor.moveToFirst();
        // Column 0 is read as the album id, 1 as the artist and 2 as the title. Item i gets pool
        // slot i % 22; for example, item 25 gets textureIds[3].
        for (i = 0; i < mCursor.getCount(); i++) {
          mCursor.moveToPosition(i);
          long albumId = mCursor.getLong(0);
          String title = mCursor.getString(2);
          String artist = mCursor.getString(1);
          CoverItem item = new CoverItem(this, albumId, title, artist);
          int slot = (Integer) textureIds.get(i % 22);
          item.setArtTextureId(slot);
          items.add(item);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      clearItems();
    }

    if (mCursor != null) {
      mCursor.close();
    }

    loaded = true;

    applyPendingPosition();
    applyPendingText();

    // pendingAlbumId is not reset here, so every reload scrolls to the same album again.
    if (pendingAlbumId >= 0L) {
      int index = indexOfAlbum(pendingAlbumId);
      flow.setCurrentIndex(index);
    }
  }

  /**
   * Destroys every item, which releases its non-default texture, then empties the list.
   */
  public void clearItems() {
    loaded = false;
    for (int i = 0; i < items.size(); ++i) {
      CoverItem item = (CoverItem) items.get(i);
      item.destroy();
    }
    items.clear();

    // loaded is already false, so this stores 0,0 as the pending position. reloadItems replays it
    // unless a newer setPosition replaces it first.
    setPosition(0, 0);
  }

  public void applyPendingPosition() {
    if (pendingPosition >= 0 && pendingSize >= 0) {
      setPosition(pendingPosition, pendingSize);
    }
  }

  public void applyPendingText() {
    // The pending fields are not cleared, so each call reposts the same text.
    if (pendingTitle != null && pendingArtist != null) {
      setTrackText(pendingTitle, pendingArtist);
    }
  }

  /**
   * Posts the clearing animations to each label's own view, so they run on the UI thread.
   */
  public void resetLabels() {
    titleView.post(new ClearMiddleLabelAnimation(this));
    artistView.post(new ClearTopLabelAnimation(this));
    indexView.post(new ClearBottomLabelAnimation(this));
  }

  /**
   * Same path as setActive's showLabels, but with immediately set to false.
   */
  public void fadeInLabels() {
    showLabels(false);
  }

  public void fadeOutLabels() {
    titleView.post(new TitleFadeOutTask(this));
    artistView.post(new ArtistFadeOutTask(this));
    indexView.post(new IndexFadeOutTask(this));
  }

  /**
   * The state changes at once on the calling thread; the drawing-cache capture runs later, on the
   * UI thread.
   */
  public void startFlowTouch() {
    state = STATE.FLOW_TOUCH;
    container.post(new CaptureDrawingCacheTask(this));
  }

  /**
   * Acts only in LIST_OFF and returns whether a flip-out was started. hidePreviewTask is posted
   * before FlipOutTask, so they run in that order.
   */
  public boolean tryExitList() {
    boolean result = false;
    if (state == STATE.LIST_OFF) {
      container.post(hidePreviewTask);
      container.post(new FlipOutTask(this));
      result = true;
    }
    return result;
  }

  /**
   * Album last passed to loadTrackList; 0 until a cover has been tapped.
   */
  public long getCurrentAlbumId() {
    return currentAlbumId;
  }

  /**
   * Queues default-cover loading to the GL thread only when its handle is unset, and queues
   * StartFlowTask on every call. Meshes are loaded only for handles still at -1, so repeated calls
   * reuse existing ones. The label mesh shares the cover's vertices and texture coordinates but
   * has its own colors.
   */
  public void createMeshes() {
    if (TextureHandles.defaultCoverTextureId == -1) {
      queueEvent(new LoadDefaultBitmapTask(this));
    }
    queueEvent(new StartFlowTask(this));
    if (TextureHandles.coverMeshId == -1) {
      TextureHandles.coverMeshId = getTextureManager().loadMesh((GeometryConstants.coverVertices), GeometryConstants.coverColors, GeometryConstants.coverTexCoords, GeometryConstants.meshIndices);
    }
    if (TextureHandles.labelMeshId == -1) {
      TextureHandles.labelMeshId = getTextureManager().loadMesh((GeometryConstants.coverVertices), GeometryConstants.labelColors, GeometryConstants.coverTexCoords, GeometryConstants.meshIndices);
    }
    if (TextureHandles.backMeshId == -1) {
      TextureHandles.backMeshId = getTextureManager().loadMesh((GeometryConstants.backVertices), GeometryConstants.backColors, GeometryConstants.backTexCoords, GeometryConstants.meshIndices);
    }
  }

  /**
   * Enables continuous rendering first, so drawScene runs every frame for the release animation.
   * Releasing a drag in FLOW_TOUCH computes a scroll target and enters FLOW_ON, which drawScene
   * animates until it settles.
   */
  @Override
  public void onTouchUp(MotionEvent event) {
    enableContinuousRender();
    switch (state) {
      case ZOOM_IN:
        break;
      case FLOW_ON:
        flow.computeTargetPosition();
        break;
      case FLOW_OFF:
        flow.computeTargetPosition();
        break;
      case FLOW_TOUCH:
        flow.computeTargetPosition();
        state = STATE.FLOW_ON;
        break;
      case LIST_ON:
        break;
      case LIST_OFF:
        break;
      case LIST_TOUCH:
        // LIST_ON only lasts until the next frame, when drawScene turns it into LIST_OFF.
        state = STATE.LIST_ON;
        break;
      case RELEASE:
        break;
      case FLIP_TOUCH:
        break;
    }
  }

  /**
   * Before drawing, checks that the shared objects still exist. If any of the three meshes is
   * missing, all three are released and reloaded together. A missing default cover is decoded
   * again from R.drawable.default_bg, and the decoded bitmap is recycled once createTexture
   * returns.
   */
  @Override
  public void drawOverlay(GL10 gl) {
    if (getTextureManager().getMesh(TextureHandles.labelMeshId) == null || getTextureManager().getMesh(TextureHandles.coverMeshId) == null
        || getTextureManager().getMesh(TextureHandles.backMeshId) == null) {
      Log.d("CWMusicPlayer", "SHARED_OBJECT::mesh is invalid.\r\nRe-create mesh.");
      getTextureManager().releaseMesh(TextureHandles.coverMeshId);
      getTextureManager().releaseMesh(TextureHandles.labelMeshId);
      getTextureManager().releaseMesh(TextureHandles.backMeshId);
      TextureHandles.coverMeshId = getTextureManager().loadMesh((GeometryConstants.coverVertices), GeometryConstants.coverColors, GeometryConstants.coverTexCoords, GeometryConstants.meshIndices);
      TextureHandles.labelMeshId = getTextureManager().loadMesh((GeometryConstants.coverVertices), GeometryConstants.labelColors, GeometryConstants.coverTexCoords, GeometryConstants.meshIndices);
      TextureHandles.backMeshId = getTextureManager().loadMesh((GeometryConstants.backVertices), GeometryConstants.backColors, GeometryConstants.backTexCoords, GeometryConstants.meshIndices);
    }
    if (getTextureManager().getTexture(TextureHandles.defaultCoverTextureId) == null) {
      Log.d("CWMusicPlayer", "SHARED_OBJECT::texture is invalid.");
      getTextureManager().releaseTexture(TextureHandles.defaultCoverTextureId);
      Bitmap b = BitmapFactory.decodeResource(activity.getResources(), R.drawable.default_bg);
      TextureHandles.defaultCoverTextureId = getTextureManager().createTexture(b);
      b.recycle();
    }
    // The FLOW states draw the whole cover grid; the flip and list states draw a single frame
    // instead.
    switch (state) {
      case ZOOM_IN:
        break;
      case FLOW_ON:
      case FLOW_OFF:
      case FLOW_TOUCH:
        flow.drawAllItems();
        break;
      case FLIP_IN:
      case FLIP_OUT:
      case LIST_ON:
      case LIST_OFF:
      case FLIP_TOUCH:
      case LIST_TOUCH:
        flow.drawFrame();
        break;
      case RELEASE:
        break;
    }
  }

  /**
   * Synchronized with requestItemCover. Out-of-range indexes and calls before loading are ignored. No
   * new request starts while one is pending. If no artwork is found, the pending flag is cleared
   * and the default cover stays. revert only restores the default while a request is pending.
   */
  public synchronized void updateItemCover(int index, boolean revert) {
    if (!loaded || index < 0 || items.size() <= index) {
      return;
    }

    CoverItem item = (CoverItem) items.get(index);

    if (item != null) {
      if (!revert) {
        if (!item.item.pending) {
          if (!item.requestCover()) {
            item.item.pending = false;
          }
        }
      } else if (item.item.pending) {
        item.restoreDefaultTexture();
      }
    }
  }

  /**
   * Enables continuous rendering so the drag is redrawn. A drag starting from an idle state
   * switches to its touch state: FLOW_OFF to FLOW_TOUCH, LIST_OFF to LIST_TOUCH. In the FLOW
   * states, each move applies the fling.
   */
  @Override
  public void onTouchMove(MotionEvent event) {
    enableContinuousRender();
    switch (state) {
      case ZOOM_IN:
        break;
      case FLOW_ON:
        flow.applyFling();
        break;
      case FLOW_OFF:
        state = STATE.FLOW_TOUCH;
        flow.applyFling();
        break;
      case FLOW_TOUCH:
        flow.applyFling();
        break;
      case LIST_ON:
        break;
      case LIST_OFF:
        state = STATE.LIST_TOUCH;
        break;
      case RELEASE:
        break;
      case FLIP_TOUCH:
        break;
      default:
        break;
    }

  }

  /**
   * Only the idle states react to a tap. In FLOW_OFF, the press position is hit-tested, and a hit
   * highlights the cover, fills the list header, loads its tracks and starts the flip. In
   * LIST_OFF, a tap tries to leave the list.
   */
  @Override
  public void onTap(View callingView) {
    switch (state) {
      case ZOOM_IN:
        break;
      case FLOW_ON:
        break;
      case FLOW_OFF: {
        int touchX = (int) getDownX();
        int touchY = (int) getDownY();
        int index = pickItemAt(touchX, touchY);
        if (index >= 0 && index < items.size()) {
          CoverItem item = (CoverItem) items.get(index);
          item.setHighlighted(true);
          listTitleView.setText(item.getTitle());
          listArtistView.setText(item.getArtist());
          loadTrackList(item.getAlbumId());
          startFlowTouch();
        }
        break;
      }
      case FLOW_TOUCH:
        break;
      case FLIP_IN:
        break;
      case FLIP_OUT:
        break;
      case LIST_ON:
        break;
      case LIST_OFF:
        tryExitList();
        break;
      case LIST_TOUCH:
        break;
      case RELEASE:
        break;
    }
  }

  /**
   * Base-class teardown runs first; then the items' textures are released, and finally the shared
   * handles.
   */
  @Override
  public void destroy() {
    super.destroy();
    clearItems();
    releaseSharedObjects();
  }

  /**
   * Does nothing without an index view. Before loading, only the latest arguments are kept; after
   * loading, the page indicator update is posted to the view.
   */
  public void setPosition(int itemPosition, int cursorCount) {
    if (indexView == null) {
      return;
    }
    if (loaded == false) {
      pendingPosition = itemPosition;
      pendingSize = cursorCount;
      return;
    }
    PageIndicatorTask task = new PageIndicatorTask(this, cursorCount, itemPosition);
    indexView.post(task);
  }

  /**
   * Maps a touch to a visible slot using one of three layouts, chosen by item count; it returns -1
   * when the touch is outside every band. Bounds are compared strictly, so a touch exactly on a
   * boundary misses.
   */
  public int findSlotAt(int touchX, int touchY) {
    int column = -1;
    int row = -1;
    if (items.size() <= 2) {
      // With two or fewer items, the first X band is skipped and column is i-1. For example, a
      // touch between singleRowBoundsX[2] and [3] gives column 1. The Y bands only confirm that
      // the touch lies in the row.
      for (int i = 1; i < GeometryConstants.singleRowBoundsX.length - 1; ++i) {
        if (touchX > GeometryConstants.singleRowBoundsX[i] && touchX < GeometryConstants.singleRowBoundsX[i + 1]) {
          column = i - 1;
          break;
        }
      }
      if (column < 0) {
        return -1;
      }
      for (int j = 0; j < GeometryConstants.singleRowBoundsY.length - 1; ++j) {
        if (touchY > GeometryConstants.singleRowBoundsY[j] && touchY < GeometryConstants.singleRowBoundsY[j + 1]) {
          row = j;
          break;
        }
      }
      if (column >= 0 && row >= 0) {
        return column;
      } else {
        return -1;
      }
    } else if (items.size() == 3) {
      // With exactly three items, every X band counts from 0.
      for (int i = 0; i < GeometryConstants.singleRowBoundsX.length - 1; ++i) {
        if (touchX > GeometryConstants.singleRowBoundsX[i] && touchX < GeometryConstants.singleRowBoundsX[i + 1]) {
          column = i;
          break;
        }
      }
      if (column < 0) {
        return -1;
      }
      for (int j = 0; j < GeometryConstants.singleRowBoundsY.length - 1; ++j) {
        if (touchY > GeometryConstants.singleRowBoundsY[j] && touchY < GeometryConstants.singleRowBoundsY[j + 1]) {
          row = j;
          break;
        }
      }
      if (column >= 0 && row >= 0) {
        return column;
      } else {
        return -1;
      }
    } else {
      // With four or more items the grid has two rows. row = 1 - j, so the first Y band is row 1
      // and the second is row 0; any later band gives a negative row and returns -1. The slot is
      // column*2+row; for example, column 2 in the first Y band gives slot 5.
      for (int i = 0; i < GeometryConstants.gridBoundsX.length - 1; ++i) {
        if (touchX > GeometryConstants.gridBoundsX[i] && touchX < GeometryConstants.gridBoundsX[i + 1]) {
          column = i;
          break;
        }
      }
      if (column < 0) {
        return -1;
      }
      for (int j = 0; j < GeometryConstants.gridBoundsY.length - 1; ++j) {
        if (touchY > GeometryConstants.gridBoundsY[j] && touchY < GeometryConstants.gridBoundsY[j + 1]) {
          row = 1 - j;
          break;
        }
      }

      if (column >= 0 && row >= 0) {
        return column * 2 + row;
      } else {
        return -1;
      }
    }
  }

  /**
   * Turns a visible slot into an item index. Below four items they are equal. Otherwise the index
   * is shifted by the scroll: slot + currentColumn*2 - 4. For example, column 5 and slot 3 give 9.
   * The result can fall outside items, so callers bounds-check it.
   */
  public int pickItemAt(int touchX, int touchY) {
    int index = findSlotAt(touchX, touchY);
    if (index < 0) {
      return -1;
    }
    if (items.size() < 4) {
      return index;
    }
    return index + flow.getCurrentColumn() * 2 - 4;
  }

  public void highlightAlbum(long albumId) {
    // -1 is ignored. invalidateViews redraws the visible list rows.
    if (albumId != -1) {
      highlightedAlbumId = albumId;
      listView.invalidateViews();
    }
  }

  public void setPendingAlbumId(long albumId) {
    pendingAlbumId = albumId;
  }

  /**
   * Returns -1 before loading; afterwards the position comes from MediaUtils, not from the items
   * list.
   */
  public int indexOfAlbum(long albumId) {
    if (loaded == false) {
      return -1;
    }

    return MediaUtils.getAlbumPosition(albumId);
  }

  /**
   * Activating returns to FLOW_OFF, shows the labels and posts hidePreviewTask. Deactivating enters
   * RELEASE, which draws nothing, and clears the labels.
   */
  public void setActive(boolean active) {
    if (active) {
      state = STATE.FLOW_OFF;
      showLabels(true);
      container.post(hidePreviewTask);
    } else {
      state = STATE.RELEASE;
      if (flow != null) {
        flow.resetFade();
        resetLabels();
      }
    }
  }

  /**
   * Rendering stops and the shared handles are reset, so they are rebuilt on the next createMeshes
   * or drawOverlay. Then the flow enters RELEASE.
   */
  public void pause() {
    disableContinuousRender();
    releaseSharedObjects();
    setActive(false);
    MediaUtils.setCoverFlowActive(false);
  }

  /**
   * Each label's show animation is posted to that label's own view.
   */
  public void showLabels(boolean immediately) {
    titleView.post(new ShowTitleTask(this, immediately));
    artistView.post(new ShowArtistTask(this, immediately));
    indexView.post(new ShowIndexTask(this, immediately));
  }

  /**
   * Synchronized on the same monitor as updateItemCover; the nested call re-enters the lock.
   */
  public synchronized void requestItemCover(int itemIndex) {
    updateItemCover(itemIndex, false);
  }

  /**
   * Registers the cursor listener, then returns to FLOW_OFF with the labels shown.
   */
  public void resume() {
    MediaUtils.setCoverFlowCallback(false, cursorListener);
    setActive(true);
  }

}
