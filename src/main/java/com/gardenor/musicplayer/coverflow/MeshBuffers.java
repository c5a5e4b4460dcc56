/*
 * Uploads a mesh's vertex, color, texture-coordinate and index arrays into OpenGL ES 1.1 buffer
 * objects and keeps their ids for drawing. Each setter first deletes its previous buffer and
 * copies the array into a direct native-order NIO buffer. It then generates a new buffer id, binds
 * it and uploads the data with GL_STATIC_DRAW. setMesh runs all four setters in sequence, and
 * every call must run where the GL context is current.
 */
package com.gardenor.musicplayer.coverflow;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL11;

/**
 * Holds references to an OpenGL ES (1.1) mesh by storing mesh buffer ids and
 * temporary data.
 */
public class MeshBuffers {
	/**
	 * These are client-side copies that are kept after upload; the delete methods clear them and
	 * drop the references.
	 */
	protected FloatBuffer vertexBuffer;
	protected FloatBuffer texCoordBuffer;
	protected FloatBuffer colorBuffer;
	protected ByteBuffer indexBuffer;

	/**
	 * Buffer object names come from glGenBuffers, and 0 means none. glDeleteBuffers ignores 0, so
	 * calling a delete method before its setter has no effect on GL.
	 */
	protected int vertexBufferId;
	protected int texCoordBufferId;
	protected int colorBufferId;
	protected int indexBufferId;

	private int vertexCount = 0;
	private int triangleCount = 0;

	private ByteBuffer toDirectByteBuffer(byte[] array) {
		ByteBuffer result = ByteBuffer.allocateDirect(array.length);

		// Native byte order is required because GL reads the buffer memory directly.
		result.order(ByteOrder.nativeOrder());
		result.put(array);
		((Buffer) result).position(0);

		return result;
	}

	private FloatBuffer toDirectFloatBuffer(float[] array) {
		// a float has 32 bits or 4 bytes
		ByteBuffer result = ByteBuffer.allocateDirect(array.length * 4);

		result.order(ByteOrder.nativeOrder());

		// The float view shares the direct byte storage. Its position is reset to 0 so the upload
		// starts at the first element.
		FloatBuffer floatBuffer = result.asFloatBuffer();
		floatBuffer.put(array);
		((Buffer) floatBuffer).position(0);

		return floatBuffer;
	}

	public void deleteVertices(GL11 gl) {
		if (null != vertexBuffer) {
			((Buffer) vertexBuffer).clear();
		}

		vertexBuffer = null;

		int[] bufferIds = new int[1];
		bufferIds[0] = vertexBufferId;

		vertexBufferId = 0;
		gl.glDeleteBuffers(1, bufferIds, 0);
	}

	public void setIndices(GL11 gl, byte[] index) {
		deleteIndices(gl);

		indexBuffer = toDirectByteBuffer(index);
		// Each triangle takes three byte indices, so 6 indices give 2 triangles; integer division
		// drops any remainder.
		triangleCount = index.length / 3;

		int buffers[] = new int[1];

		gl.glGenBuffers(1, buffers, 0);
		indexBufferId = buffers[0];

		gl.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, indexBufferId);
		// The size is in bytes, which equals index.length because each index is one byte.
		gl.glBufferData(GL11.GL_ELEMENT_ARRAY_BUFFER, index.length,
				indexBuffer, GL11.GL_STATIC_DRAW);
	}

	public void setVertices(GL11 gl, float[] vertices) {
		deleteVertices(gl);

		vertexBuffer = toDirectFloatBuffer(vertices);
		// Each vertex takes three floats (x, y, z), so 12 floats give 4 vertices.
		vertexCount = vertices.length / 3;

		int buffers[] = new int[1];
		gl.glGenBuffers(1, buffers, 0);

		vertexBufferId = buffers[0];

		gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, vertexBufferId);
		// The byte size is four per float, so 12 floats upload 48 bytes.
		gl.glBufferData(GL11.GL_ARRAY_BUFFER, vertices.length * 4, vertexBuffer,
				GL11.GL_STATIC_DRAW);
	}

	public void setMesh(GL11 gl, float[] vertices, float[] colors,
			float[] texCoords, byte[] index) {
		// Each setter leaves its buffer bound. After setMesh, the index buffer is the bound
		// element buffer and the texture-coordinate buffer is the bound array buffer.
		setVertices(gl, vertices);
		setColors(gl, colors);
		setIndices(gl, index);
		setTexCoords(gl, texCoords);
	}

	public void deleteColors(GL11 gl) {
		if (null != colorBuffer) {
			((Buffer) colorBuffer).clear();
		}

		colorBuffer = null;

		int[] bufferIds = new int[1];
		bufferIds[0] = colorBufferId;

		colorBufferId = 0;
		gl.glDeleteBuffers(1, bufferIds, 0);
	}

	public void setColors(GL11 gl, float[] colors) {
		deleteColors(gl);

		// No color count is recorded; only the vertex and triangle counts are kept.
		colorBuffer = toDirectFloatBuffer(colors);

		int[] buffers = new int[1];
		gl.glGenBuffers(1, buffers, 0);
		colorBufferId = buffers[0];

		gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, colorBufferId);
		gl.glBufferData(GL11.GL_ARRAY_BUFFER, colors.length * 4, colorBuffer,
				GL11.GL_STATIC_DRAW);
	}

	public void deleteTexCoords(GL11 gl) {
		if (null != texCoordBuffer) {
			((Buffer) texCoordBuffer).clear();
		}

		texCoordBuffer = null;

		int[] bufferIds = new int[1];
		bufferIds[0] = texCoordBufferId;

		texCoordBufferId = 0;
		gl.glDeleteBuffers(1, bufferIds, 0);
	}

	public void setTexCoords(GL11 gl, float[] texCoords) {
		deleteTexCoords(gl);

		texCoordBuffer = toDirectFloatBuffer(texCoords);

		int[] buffers = new int[1];
		gl.glGenBuffers(1, buffers, 0);
		texCoordBufferId = buffers[0];

		gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, texCoordBufferId);
		gl.glBufferData(GL11.GL_ARRAY_BUFFER, texCoords.length * 4, texCoordBuffer,
				GL11.GL_STATIC_DRAW);
	}

	/**
	 * This count comes from the last setIndices call and keeps its value after deleteIndices.
	 */
	public int getTriangleCount() {
		return triangleCount;
	}

	public int getVertexBufferId() {
		return vertexBufferId;
	}

	public int getColorBufferId() {
		return colorBufferId;
	}

	public int getTexCoordBufferId() {
		return texCoordBufferId;
	}

	public int getIndexBufferId() {
		return indexBufferId;
	}
	
	/**
	 * Deletes the index buffer of this mesh.
	 */
	public void deleteIndices(GL11 gl) {
		// clear only resets position and limit. Dropping the reference afterwards is what lets the
		// direct memory be reclaimed.
		if (null != indexBuffer) {
			((Buffer) indexBuffer).clear();
		}

		indexBuffer = null;

		int[] bufferIds = new int[1];
		bufferIds[0] = indexBufferId;

		indexBufferId = 0;
		gl.glDeleteBuffers(1, bufferIds, 0);
	}

}
