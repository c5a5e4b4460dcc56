/*
 * Keeps GL textures and vertex meshes behind integer handles taken from one pool of 200 ids, each
 * handle mapped to a TextureBinding or MeshBuffers. createTexture and loadMesh take the first id
 * in the free list, and releaseTexture and releaseMesh delete the GL objects and append the id
 * back. loadTexture re-uploads a bitmap into a handle that is already in the texture map, creating
 * the GL texture when the handle has none yet. Every public method is synchronized on the manager,
 * and GL calls go to whichever GL10 was set last.
 */
package com.gardenor.musicplayer.coverflow;

import android.graphics.Bitmap;
import android.opengl.GLUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class TextureManager {
	private GL10 gl = null;
	/**
	 * Meshes and textures draw from this single pool, so 200 is their combined limit.
	 */
	private final int capacity = 200;
	private ArrayList freeIds = new ArrayList();
	private HashMap meshes = new HashMap();
	private HashMap textures = new HashMap();
	private int lastId = -1;		

	public TextureManager(GL10 gl) {
		setGl(gl);
		for (int i = 0; i < capacity; i++) {
			freeIds.add(i);
		}
	}

	/**
	 * Applies to whichever texture is bound: linear filtering both ways with no mipmaps, edges
	 * clamped, and modulate mode so the current color, reset to opaque white, leaves texels
	 * unchanged.
	 */
	private void setupTextureParams() {
		
		
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D,
        					GL10.GL_TEXTURE_MAG_FILTER, 
        					GL10.GL_LINEAR );
        gl.glTexParameterf(GL10.GL_TEXTURE_2D,
        					GL11.GL_TEXTURE_MIN_FILTER, 
        					GL10.GL_LINEAR);

		gl.glTexParameterf(GL10.GL_TEXTURE_2D,
							GL10.GL_TEXTURE_WRAP_S, 
							GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D,
							GL10.GL_TEXTURE_WRAP_T, 
							GL10.GL_CLAMP_TO_EDGE); 
		
		
		gl.glTexEnvf(GL10.GL_TEXTURE_ENV,
				GL10.GL_TEXTURE_ENV_MODE, 
				GL10.GL_MODULATE);
		gl.glColor4f(1.0f,1.0f,1.0f,1.0f);
	}

	/**
	 * Returns the same id on success and -1 for a null bitmap. The id must already be in the
	 * texture map, e.g. a placeholder made by createTexture(null).
	 */
	public synchronized int loadTexture(int id, Bitmap b) {
		if(b==null) return -1;
		TextureBinding t = getTexture(id);
		// A placeholder holds GL id -1, so it gets a fresh GL texture name before the upload.
		if (t.getTextureId() < 0) {
			int[] textureIds = new int[1];
			
			//gen texture id
			gl.glGenTextures(1, textureIds, 0);
			//store texture id/name
			
			t.configure(textureIds[0], 0, 0);  
		}
		
		int[] textureIds = new int[]{t.getTextureId()};

		lastId = id;
		
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[0]);

		setupTextureParams();
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, b, 0);
		
		// A new binding carrying the bitmap's size replaces the stored entry under the same
		// handle.
		t = new TextureBinding();
		t.configure(textureIds[0], b.getWidth(), b.getHeight());
		textures.put(id, t);
		
		gl.glFlush(); 
		return id;
	}

	/**
	 * Returns -1 when all 200 handles are in use; the buffers are built through the GL11
	 * interface, so the current GL10 must also be a GL11.
	 */
	public synchronized int loadMesh(float[] vertices, float[] colors, 
								float[] texCoords, byte[] indices) {
		MeshBuffers m;
		int meshId;
		
		lastId = -1;

		if (freeIds.size() == 0) {
			Log.d("ResManager", "Not enough resource pool");
			return -1;
		}
		
		meshId = ((Integer) freeIds.get(0)).intValue();
		lastId = meshId;
		freeIds.remove(0);
		freeIds.trimToSize();
		
		m = new MeshBuffers();
		m.setMesh((GL11)gl, vertices, colors, texCoords, indices);
		meshes.put(meshId, m);
		
		return meshId;
	}

	/**
	 * With a null bitmap it only reserves a handle bound to GL id -1 for a later loadTexture; with
	 * a bitmap it generates and uploads the texture at once. Returns -1 if the pool is empty or GL
	 * reports an error.
	 */
	public synchronized int createTexture(Bitmap b) {
		int textureId;

		lastId = -1;
		
		if (freeIds.size() == 0) {
			Log.d("ResManager", "Not enough resource pool");
			return -1;
		}
	

	
		if(b == null) {
		
			textureId = ((Integer) freeIds.get(0)).intValue();
			lastId = textureId;
			freeIds.remove(0);
			freeIds.trimToSize();
			
			TextureBinding t = new TextureBinding();
			t.configure(-1, 0, 0);
			textures.put(textureId, t);
		}
		else {
			int[] v = new int[1];

			gl.glGenTextures(1, v, 0);
			
			// glGetError also reports errors left pending by earlier calls; any error except
			// GL_INVALID_ENUM aborts before a handle is taken.
			int error = gl.glGetError();
			
			if(error != GL10.GL_NO_ERROR && error !=  GL10.GL_INVALID_ENUM) {
				Log.d("ResManager", "Check GL Error : " + Integer.toString(error));
				gl.glFlush(); 
				return -1;
			}
			
			textureId = ((Integer) freeIds.get(0)).intValue();
			lastId = textureId;
			freeIds.remove(0);
			freeIds.trimToSize();
			
			gl.glBindTexture(GL10.GL_TEXTURE_2D, v[0]);

			setupTextureParams();
			
			// The blend function is global GL state, so additive alpha blending stays set for
			// later drawing until something changes it.
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
			
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, b, 0);
			
			TextureBinding t = new TextureBinding();
			t.configure(v[0], b.getWidth(), b.getHeight());
			textures.put(textureId, t);
			gl.glFlush(); 
		}
		
		return textureId;
	}

	public synchronized void setGl(GL10 gl) {
		this.gl = gl;
	}

	/**
	 * Unknown ids are ignored; a released id goes to the end of the free list, so it is handed out
	 * again only after the ids ahead of it.
	 */
	public synchronized void releaseMesh(int meshId) {		
		MeshBuffers m = (MeshBuffers) meshes.get(meshId);
		
		if (m != null) { 
			m.deleteVertices((GL11)gl);
			m.deleteTexCoords((GL11)gl);
			m.deleteColors((GL11)gl);
			m.deleteIndices((GL11)gl);
			
			meshes.remove(meshId);
			freeIds.add(meshId);
		}
	}

	/**
	 * An unknown id only flushes; otherwise the GL texture is deleted and the handle returns to
	 * the pool.
	 */
	public synchronized void releaseTexture(int textureId) {	
		TextureBinding t = (TextureBinding)textures.get(textureId);
		
		if (t != null) {
			textures.remove(textureId);
			int[] v;
			v = new int[] { t.getTextureId() }; 
			gl.glDeleteTextures(1, v, 0);
			freeIds.add(textureId);
		}		
		gl.glFlush(); 
	}

	public synchronized MeshBuffers getMesh(int meshId) {
		return (MeshBuffers)meshes.get(meshId);
	}

	public synchronized TextureBinding getTexture(int textureId) {
		return (TextureBinding)textures.get(textureId);
	}
}
