/*
 * Issues fixed-function OpenGL ES 1.1 draw calls for meshes and textures looked up in a
 * TextureManager. setupProjection sets render state and pushes both the projection and modelview
 * matrices. drawMesh draws one indexed mesh from its buffer objects, and endDraw pops the two
 * matrices pushed by setupProjection. The calls must run in the order setupProjection, any number
 * of drawMesh, endDraw, so both matrix stacks stay balanced.
 */
package com.gardenor.musicplayer.coverflow;

import android.opengl.GLU;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class CoverFlowDrawer {
	private TextureManager textureManager;
	private GL11 mGL;
	private float fieldOfView;
	private float aspect;

	public CoverFlowDrawer(GL10 gl, TextureManager textureManager, float fieldOfView) {
		// The GL context must implement GL11, because drawMesh uses buffer objects.
		mGL = (GL11) gl;
		this.textureManager = textureManager;
		this.fieldOfView = fieldOfView;
	}

	/**
	 * Sets a perspective with fieldOfView in degrees, near plane 1 and far plane 100. The filter
	 * and wrap settings apply only to whichever texture is bound when this runs.
	 */
	public void setupProjection(float aspect) {

		mGL.glEnable(GL10.GL_DEPTH_TEST);
		mGL.glEnable(GL10.GL_TEXTURE_2D);

		mGL.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		mGL.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
				GL10.GL_NEAREST);
		mGL.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
				GL10.GL_LINEAR);
		mGL.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,
				GL10.GL_CLAMP_TO_EDGE);
		mGL.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,
				GL10.GL_CLAMP_TO_EDGE);

		mGL.glEnableClientState(GL11.GL_VERTEX_ARRAY);
		mGL.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
		mGL.glEnableClientState(GL11.GL_COLOR_ARRAY);

		mGL.glShadeModel(GL10.GL_SMOOTH);
		mGL.glEnable(GL10.GL_BLEND);
		mGL.glEnable(GL10.GL_DEPTH_TEST);
		mGL.glEnable(GL10.GL_TEXTURE_2D);

		mGL.glDepthFunc(GL10.GL_LEQUAL);
		mGL.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

		mGL.glMatrixMode(GL10.GL_PROJECTION);
		mGL.glPushMatrix();
		mGL.glLoadIdentity();

		GLU.gluPerspective(mGL, fieldOfView, aspect, 1f, 100f);
		this.aspect = aspect;

		mGL.glMatrixMode(GL10.GL_MODELVIEW);
		mGL.glPushMatrix();
		mGL.glLoadIdentity();
	}

	/**
	 * Draws nothing if either id is unknown to the manager. The modelview is reset to identity, so
	 * transform alone places the mesh; a null transform draws it untransformed.
	 */
	public void drawMesh(int meshId, int textureId,
			float[] transform) {
		
		MeshBuffers mesh = textureManager.getMesh(meshId);
		TextureBinding tex = textureManager.getTexture(textureId);
		if (mesh != null && tex != null) {
			mGL.glPushMatrix();
			mGL.glMatrixMode(GL10.GL_MODELVIEW);
			mGL.glLoadIdentity();

			mGL.glBindBuffer(GL11.GL_ARRAY_BUFFER, mesh.getVertexBufferId());
			mGL.glVertexPointer(3, GL10.GL_FLOAT, 0, 0);

			mGL.glBindBuffer(GL11.GL_ARRAY_BUFFER, mesh.getTexCoordBufferId());
			mGL.glTexCoordPointer(2, GL10.GL_FLOAT, 0, 0);

			mGL.glBindBuffer(GL11.GL_ARRAY_BUFFER, mesh.getColorBufferId());
			mGL.glColorPointer(4, GL10.GL_FLOAT, 0, 0);

			mGL.glBindTexture(GL10.GL_TEXTURE_2D, tex.getTextureId());

			if (transform != null) {
				mGL.glMultMatrixf(transform, 0);
			}

			mGL.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, mesh.getIndexBufferId());
			// Indices are unsigned bytes, so a mesh can address at most 256 vertices. The index
			// count is three per triangle.
			mGL.glDrawElements(GL10.GL_TRIANGLES,
					mesh.getTriangleCount() * 3, GL11.GL_UNSIGNED_BYTE, 0);
			// Unbinding the buffers keeps later array pointers from being read as buffer offsets.
			mGL.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
			mGL.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
			mGL.glPopMatrix();
		}
	}

	public void endDraw() {
		mGL.glMatrixMode(GL10.GL_PROJECTION);
		mGL.glPopMatrix();

		mGL.glMatrixMode(GL10.GL_MODELVIEW);
		mGL.glPopMatrix();
	}
}
