package com.gardenor.musicplayer.coverflow;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * An OpenGL ES 1.1 renderer. Handles the drawing, projection, ... of the flow.
 * Manages various cover flow related objects.
 */
public abstract class CoverFlowRenderer extends SwipeTouchListener implements GLSurfaceView.Renderer {
	// References
	protected Activity activity = null;
	protected GLSurfaceView glView = null;
	private GL10 gl = null;
	private TextureManager textureManager = null;
	private CoverFlowDrawer drawer = null;
	private CoverFlowGlInitializer glInitializer = null;

	// Various
	private float aspectRatio = 0.0f;
	private int[] viewportSize = new int[2];

	private long frameDelta = 0;
	private long lastFrameTime = 0;
	
	private float fieldOfView = 35.0f;

	/**
	 * Default constructor.
	 * 
	 * @param context
	 *            The activity the renderer is intended for.
	 * @param glView
	 *            The corresponding OpenGL view.
	 */
	public CoverFlowRenderer(Context context, GLSurfaceView glView) {
		// The context must be an Activity, or this throws ClassCastException.
		this.activity = (Activity)context;
		this.glView = glView;
	}
	
	/**
	 * Another constructor.
	 * 
	 * @param context
	 *            The activity the renderer is intended for.
	 * @param glView
	 *            The corresponding OpenGL view.
	 * @param fieldOfView
	 *            The field of view.
	 */
	public CoverFlowRenderer(Context context, GLSurfaceView glView, float fieldOfView) {
		this.activity = (Activity)context;
		this.glView = glView;
		this.fieldOfView = fieldOfView;
	}

	/**
	 * Draws a mesh.
	 * 
	 * @param meshId
	 *            The mesh id to use.
	 * @param textureId
	 *            The texture id.
	 * @param transform
	 *            The transform matrix.
	 */
	public void drawMesh(int meshId, int textureId, float[] transform) {
		// drawer is created in onSurfaceCreated, so this, applyAspectRatio and endDraw throw
		// NullPointerException before the surface exists.
		drawer.drawMesh(meshId, textureId, transform);
	}

	/**
	 * Called whenever the scene should be drawn.
	 * 
	 * @param gl
	 *            An instance of {@link GL10} to use for drawing (GL wrapper).
	 */
	public abstract void drawScene(GL10 gl);

	/**
	 * Called whenever the surface is resized.
	 * 
	 * @param gl
	 *            An instance of {@link GL10} (GL wrapper).
	 * @param w
	 *            The width of the new surface.
	 * @param h
	 *            The height of the new surface.
	 */
	public abstract void onSurfaceSized(GL10 gl, int w, int h);

	/**
	 * Called whenever the surface is newly initialized.
	 * 
	 * @param gl
	 *            An instance of {@link GL10} (GL wrapper).
	 * @param config
	 *            The configuration of the surface.
	 */
	public abstract void onSurfaceInit(GL10 gl, EGLConfig config);

	/**
	 * Draws the overlay after the scene.
	 * 
	 * @param gl
	 *            An instance of {@link GL10} to use for drawing (GL wrapper).
	 */
	public abstract void drawOverlay(GL10 gl);

	/**
	 * Gets the time between this and the last frame in ms.
	 * 
	 * @return The time in ms.
	 */
	public long getFrameDelta() {
		return frameDelta;
	}

	/**
	 * Gets the {@link TextureManager} of this renderer.
	 * 
	 * @return The {@link TextureManager}.
	 */
	public TextureManager getTextureManager() {
		return textureManager;
	}

	/**
	 * Applies the aspect ratio of the current surface to the projection.
	 */
	public void applyAspectRatio() {
		drawer.setupProjection(aspectRatio);
	}

	/**
	 * Finishes drawing the frame.
	 */
	public void endDraw() {
		drawer.endDraw();
	}

	/**
	 * Enables continuous rendering, resets the frame delay.
	 */
	public void enableContinuousRender() {
		frameDelta = 0;
		lastFrameTime = SystemClock.uptimeMillis();
		// Switches mode only when needed, and tolerates a missing view.
		if ((glView != null) && (glView.getRenderMode() != GLSurfaceView.RENDERMODE_CONTINUOUSLY)) {
			glView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
		}
	}

	/**
	 * Disables continuous rendering, resets the frame delay.
	 */
	public void disableContinuousRender() {
		frameDelta = 0;
		lastFrameTime = SystemClock.uptimeMillis();
		if ((glView != null) && (glView.getRenderMode() != GLSurfaceView.RENDERMODE_WHEN_DIRTY)) {
			glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		}
	}

	/**
	 * Called when the renderer is destroyed. Does nothing by default.
	 */
	public void destroy() {
	}

	/**
	 * Gets the activity of this renderer.
	 * 
	 * @return The context of the activity.
	 */
	public Context getContext() {
		return activity;
	}

	/**
	 * Some proxy methods, flag/property changes are passed to GLES 1.1.
	 */
	public void glDisable(int cap) {
		// gl is set only once the surface exists. GL calls belong on the GL thread; from other
		// threads, wrap them in queueEvent.
		gl.glDisable(cap);
	}

	public void glEnable(int cap) {
		gl.glEnable(cap);
	}

	public void glFrontFace(int mode) {
		gl.glFrontFace(mode);
	}

	/**
	 * Draws scene.
	 */
	public void onDrawFrame(GL10 gl) {
		// Synchronizes on the GL10 instance, so other code locking it cannot run between clearing
		// and the timing update.
		synchronized (gl) {
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
			drawScene(gl);

			drawOverlay(gl);

			// Measured after drawing. A previous stamp of 1000 and a current time of 1016 give 16
			// ms. The mode switches and requestRender reset the stamp, so the first frame after
			// them measures from that call.
			long currentTime = SystemClock.uptimeMillis();
			frameDelta = currentTime - lastFrameTime;
			lastFrameTime = currentTime;
		}
	}

	/**
	 * Stores the new viewport size and aspect ratio.
	 */
	public void onSurfaceChanged(GL10 gl, int w, int h) {
		this.gl = gl;
		// GLSurfaceView calls onSurfaceCreated before this, so textureManager is already set.
		textureManager.setGl(gl);

		// OpenGL
		gl.glViewport(0, 0, w, h);

		viewportSize[0] = w;
		viewportSize[1] = h;

		aspectRatio = (float) w / h;

		onSurfaceSized(gl, w, h);
	}

	/**
	 * Sets the options, flags, ... of the OpenGL surface.
	 */
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		this.gl = gl;
		// These helpers are rebuilt on every surface creation, because GL objects from a lost
		// context cannot be reused.
		textureManager = new TextureManager(gl);
		drawer = new CoverFlowDrawer(gl, textureManager, fieldOfView);
		glInitializer = new CoverFlowGlInitializer(gl, textureManager);

		gl.glDisable(GL10.GL_DITHER);
		gl.glEnable(GL10.GL_CULL_FACE);
		gl.glShadeModel(GL10.GL_SMOOTH);
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
		gl.glClearColor(0, 0, 0, 0);
		gl.glClearDepthf(1.0f);

		// Notify renderer that render is not continuous.
		disableContinuousRender();

		onSurfaceInit(gl, config);
	}
	
	/**
	 * Runs some code in the GL thread.
	 * 
	 * @param r
	 *            Runnable to run.
	 */
	public void queueEvent(Runnable r) {
		glView.queueEvent(r);
	}

	/**
	 * Schedules a re-render, works only in on-demand mode.
	 */
	public void requestRender() {
		frameDelta = 0;
		lastFrameTime = SystemClock.uptimeMillis();
		// Only asks for a frame in on-demand mode; in continuous mode frames come anyway.
		if ((glView != null) && (glView.getRenderMode() == GLSurfaceView.RENDERMODE_WHEN_DIRTY)) {
			glView.requestRender();
		}
	}
}
